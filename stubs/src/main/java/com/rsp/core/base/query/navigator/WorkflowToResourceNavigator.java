// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.query.navigator;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The resources the tasks of a workflow are attached to, each once.
 */
public class WorkflowToResourceNavigator extends AbstractNavigator<Resource> {
	private static final long serialVersionUID = 1L;

	private String workflowId;

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	@Override
	public List<Resource> perform() {
		Set<Resource> resources = new LinkedHashSet<Resource>();
		Workflow workflow = RSPContainerHelper.getWorkflowMap(true).getEntryBy(workflowId);
		if (workflow != null) {
			for (Task task : workflow.<Task> getElementsFlatList()) {
				if (task.getResource() != null) {
					resources.add(task.getResource());
				}
			}
		}
		return new ArrayList<Resource>(resources);
	}
}

// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.planning.helper;

import com.rsp.core.base.model.Task;

/**
 * The schedule of a task before a change.
 */
public class TaskScheduleUndoData {

	public Task task;

	public long start;

	public long duration;

	public String resourceId;

	public TaskScheduleUndoData(Task task) {
		this.task = task;
		this.start = task.getStart();
		this.duration = task.getDuration();
		this.resourceId = task.getResourceId();
	}
}

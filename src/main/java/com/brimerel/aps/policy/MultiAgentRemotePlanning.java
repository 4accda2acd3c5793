package com.brimerel.aps.policy;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.exception.RSPException;
import com.rsp.core.base.model.Objectives;
import com.rsp.core.base.model.Resource;
import com.rsp.core.base.model.Task;
import com.rsp.core.base.model.Workflow;
import com.rsp.core.base.model.WorkflowElement;
import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.parameter.IntegerParameter;
import com.rsp.core.base.model.parameter.StringParameter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Routes a Consume task to a per-agent resource and copies that resource's ip and port into the
 * task objectives before delegating to RemotePlanning.
 */
public class MultiAgentRemotePlanning extends RemotePlanning{
	private static final long serialVersionUID = 1L;

	@Override
	@SuppressWarnings("unchecked")
	public Workflow plan(Task masterTask, ListIterator<WorkflowElement> iterator, String direction){
		//only tasks of type "Consume" are handled by this policy
		if(!masterTask.getType().equals("Consume"))
			return null;
		//if...end if
		String required_resourceID = null; 
		//If the Consume Task has a parameter with name "dependentTaskId", 
		//then go to Slave Resource associated with the Completion of Task with "id" same as the 
		//the value of the "dependentTaskId" parameter
		//The dependent task must be planned
		if(masterTask.hasParameter("dependentTaskId")){
			//Get the Order Net Id first of the the given Task and then get the corresponding Workflow
			String dependentTaskId = masterTask.getParameterBy("dependentTaskId").getValueAsString();
			// The dependent task is searched in the workflow that has the master task's order net
			// id, so it must belong to the same order net.
			Workflow dependentWorkflow = (Workflow) RSPContainerHelper.getWorkflowMap(true).getEntryBy(masterTask.getOrderNetId());
			Task dependentTask = null;
			// The value "thisTask" makes the master task its own dependent, so its own resource
			// must already be planned.
			if (!dependentTaskId.equals("thisTask")) {
				List<WorkflowElement> workflowList = dependentWorkflow.getElementsFlatList();
				if(direction.equals("backward")) {
					// In backward planning the flat list is reversed, so the search starts from
					// the other end; with duplicate ids the first match in that order wins.
					Collections.reverse(workflowList);
				}
				for(Iterator<WorkflowElement> i = workflowList.iterator();i.hasNext();){
					// Every element of the flat list is cast to Task; any other element type
					// raises a ClassCastException.
					Task t = (Task)i.next();
					if ( t.getId().equals(dependentTaskId) ){
						dependentTask = t;
						break;
					}	
				}
			} else {
				dependentTask = masterTask;
			}
			//Pass the exception to the console, plan the parent Consume Task and then return
			if(dependentTask == null){
				String errStr = "The dependentTask with Id "+dependentTaskId+" not found in the workflow with Id "+dependentWorkflow.getId();
				// The master task is planned through the parent before the exception is thrown, so
				// the error still leaves it planned.
				super.planMasterTask(masterTask, iterator);
				throw new RSPException(errStr,"rsp.message","message",errStr);
			}//if...end if
			
			//Now the dependent Task must be planned
			if(dependentTask.getState().compareTo(PlanningState.PLANNED) == 0){
				// Only a PLANNED dependent task supplies the resource; any other state falls
				// through to the error branch.
				required_resourceID = dependentTask.getResourceId();
			}//if...end if
			//Pass the exception to the console, plan the parent Consume Task and then return
			else{
				String errStr = "The dependentTask " + dependentTask.getLocator().toString() + " is not yet Planned. Please check the Model.";
				super.planMasterTask(masterTask, iterator);
				throw new RSPException(errStr,"rsp.message","message",errStr);
			}//else...end if
		}//if...end if
		//If the Consume Task does not have the dependentTaskId parameter then the Remote Planning Resource
		//for this consumeMasterTask is located by its own resourceId
		else
			required_resourceID = masterTask.getResourceId();
		//Find the Resource associated with the consumeTask
		if(masterTask.hasParameter("agentType")){
			String resourceId=required_resourceID;
			// With an "agentType" parameter the lookup key becomes resourceId_agentType, e.g. "R1"
			// with agentType "slave" gives "R1_slave".
			required_resourceID=resourceId.concat("_").concat(masterTask.getParameterBy("agentType").getValueAsString());
		}
		Resource agent_resource = (Resource) RSPContainerHelper.getResourceMap(true).getEntryBy(required_resourceID);
		
		//Pass the exception to the console, plan the parent Consume Task and then return
		if(agent_resource == null){
			String errStr = "The agentResource with id " + required_resourceID + " is not Present.";
			super.planMasterTask(masterTask, iterator);
			throw new RSPException(errStr,"rsp.message","message",errStr);
		}//if...end if
		//Copy the slaveIP and the slavePort stored in the Resource onto the objectives
		Objectives obj = masterTask.getObjectives();
		((StringParameter)obj.getParameterBy("slaveIP")).setValue(
				agent_resource.getParameterBy("ip").getValueAsString());
		((IntegerParameter)obj.getParameterBy("slavePort")).setValue(
				Integer.parseInt(agent_resource.getParameterBy("port").getValueAsString()));
		// The objectives must carry slaveIP and slavePort before this call; a non-numeric "port"
		// value throws NumberFormatException first.
		return super.plan(masterTask, iterator, direction);
	}//plan
}//MultiAgentRemotePlanning

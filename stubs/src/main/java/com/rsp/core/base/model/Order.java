// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.model;

import com.rsp.core.base.model.constants.PlanningState;
import com.rsp.core.base.model.constants.ProcessingState;
import com.rsp.core.helper.Locator;

public class Order extends PolicyContainer implements IObservable {

	private long date;

	private PlanningState state = PlanningState.CREATED;

	private ProcessingState processingState = ProcessingState.OPEN;

	public Order(String id, String name, String type) {
		super(id, name, type);
	}

	@Override
	public Locator getLocator() {
		return new Locator("Order").append(id);
	}

	@Override
	public Order getCopy() {
		Order copy = new Order(id, name, type);
		deepCopy(copy);
		copy.date = date;
		copy.state = state;
		copy.processingState = processingState;
		return copy;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public PlanningState getState() {
		return state;
	}

	public void setState(PlanningState state) {
		this.state = state;
	}

	public ProcessingState getProcessingState() {
		return processingState;
	}

	public void setProcessingState(ProcessingState processingState) {
		this.processingState = processingState;
	}
}

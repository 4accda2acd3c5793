/*
 * A typed, named cost amount that remembers the locator of the element it belongs to and compares
 * its value through the RSPMath precision helpers. getLocator returns that referrer locator, so
 * the locator path names the owning element rather than the contribution itself. Copies share the
 * same locator reference and copy their parameters one by one.
 */
package com.brimerel.aps.model.costFactors;

import com.rsp.core.base.model.IFloatPrecision;
import com.rsp.core.base.model.IObservable;
import com.rsp.core.base.model.ParameterBag;
import com.rsp.core.base.model.ParameterizedElement;
import com.rsp.core.helper.Locator;
import com.rsp.core.helper.RSPMath;

import java.util.Set;

public class DefaultCostContribution
extends ParameterBag
implements IFloatPrecision, IObservable {
	
	
	private static final long serialVersionUID = 1L;
	protected Locator referrerLocator;
	protected double value;
	
	
	/**
	 * id, name and type are passed to ParameterBag; type is the key under which the handler sums
	 * values.
	 */
	public DefaultCostContribution(String id, String name, String type, double value, Locator referrer) {
		super(id, name, type);
		referrerLocator = referrer;
		this.value = value;
	}

	
	
	@Override
	protected void deepCopy(ParameterizedElement o) {
		super.deepCopy(o);
		DefaultCostContribution cf = (DefaultCostContribution) o;
		cf.referrerLocator = referrerLocator;
		cf.value = value;
	}



	public boolean isEqualPrecision(double val) {
		return RSPMath.isEqualPrecision(value, val);
	}



	public boolean isGreaterPrecision(double val) {
		return RSPMath.isGreaterPrecision(value, val);
	}



	public boolean isSmallerEqualPrecision(double val) {
		return RSPMath.isSmallerEqualPrecision(value, val);
	}



	public double getValue() {
		return value;
	}


	public void setValue(double value) {
		this.value = value;
	}


	public Locator getReferrerLocator() {
		return referrerLocator;
	}

	@Override
	public Locator getLocator() {
		return referrerLocator;
	}

	public void setReferrerLocator( Locator referrer ) {
		referrerLocator = referrer;
	}
	
	


	/**
	 * Mixes the parent hash with the locator's hash and the value's bits, folding the 64-bit
	 * pattern of the double into an int by xoring its two halves.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((referrerLocator == null) ? 0 : referrerLocator.hashCode());
		long temp;
		temp = Double.doubleToLongBits(value);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultCostContribution other = (DefaultCostContribution) obj;
		if (referrerLocator == null) {
			if (other.referrerLocator != null)
				return false;
		} else if (!referrerLocator.equals(other.referrerLocator))
			return false;
		// The value is compared through the precision helper rather than with ==.
		return isEqualPrecision(other.value);
	}



	@Override
	public String toString() {
		return "DefaultCostFactor [id=" 
				+ id + " referrerLocator=" + referrerLocator + ", value="
				+ value + ", type=" + type + ", name=" + name + "]";
	}






	@Override
	public DefaultCostContribution getCopy() {
		DefaultCostContribution copy = 
				new DefaultCostContribution(id, name, type, value,
				referrerLocator);
        // Each parameter is added as the result of its own getCopy, while the locator is passed to
        // the constructor by reference.
        for(String key : (Set<String>) (Set) this.getParameterKeySet()) {
        	copy.addParameter(this.getParameterBy(key).getCopy());
        }
        return copy;
	}

}

package com.brimerel.aps.policy;

import com.rsp.core.base.RSPContainerHelper;
import com.rsp.core.base.model.TimeInterval;
import com.rsp.core.base.model.WorkCalendar;
import com.rsp.core.base.model.stateVariable.BooleanValue;
import com.rsp.core.base.model.stateVariable.StateValue;
import com.rsp.core.planning.policy.workCalendar.PeriodicCalendar;

import java.util.Iterator;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Periodic calendar that also honours the owner's off-time state values. Each value is a point in
 * time where working becomes TRUE or FALSE, kept sorted by time, and a periodic interval is cut
 * wherever those changes fall.
 */
public class VacationPeriodicCalendar extends PeriodicCalendar {

    private static final long serialVersionUID = 1;

    @Override
    public TimeInterval getInterval( WorkCalendar owner, long time ) {

        TimeInterval result = super.getInterval(owner, time);
        if ( result == null )
            return null;

        // there is no need to perform subsequent checks if the calendar has no non working days
        TreeSet<StateValue<Boolean>> offTimes = owner.getOffTimeStateValues();
        if ( offTimes.isEmpty() )
            return result;

        // special case start -- search for the value equal to time
        BooleanValue v = new BooleanValue( null, time, false );
        NavigableSet<StateValue<Boolean>> oV = offTimes.headSet( v, true );

        if ( !oV.isEmpty() ) {
            Boolean b = oV.last().getValue();
            long t = oV.last().getTime();

            if ( b.equals(Boolean.TRUE) ) {
                // we are in working time.  Adjust the lower end to the start of the
                // state == TRUE
                if ( t > result.getLower() )
                    result.setLower(t);
            } else {
                // An off time beginning exactly at time still yields an interval that ends at
                // time. The lower end is moved to the state change before it, when that change
                // lies inside the interval.
                if ( t == time ) {  // this is the start of the off time -> adjust upper end
                    result.setUpper(time);
                    if ( oV.size() > 1 ) {
                        t = offTimes.headSet( v, false ).last().getTime();
                        if ( t > result.getLower() )
                            result.setLower(t);
                    }
                    return result;
                }
                // otherwise we are in non working time
                return null;
            }
        }

        // shorten the result to the next upcoming non working time, if there is one
        oV = offTimes.tailSet( v, false );
        if ( !oV.isEmpty() ) {
            StateValue<Boolean> nextChange = oV.first();
            if ( nextChange.getValue().equals(Boolean.FALSE) ) {
                long t = nextChange.getTime();
                if ( t < result.getUpper() )
                    result.setUpper(t);
            }
        }

        return result;
    }

    @Override
    public TimeInterval getPreviousInterval(WorkCalendar owner, long time) {
        TreeSet<StateValue<Boolean>> offTimes = owner.getOffTimeStateValues();

        // When an interval lies fully inside off time, the search moves to before its lower end
        // and tries again. The loop ends once an interval survives or the base calendar has none
        // left.
        while ( true ) {
            TimeInterval interval = getPreviousCanonicalIntervalOfInterest(owner, time, offTimes);
            if ( interval == null )
                return null;

            TimeInterval result = restrictPreviousWithOffTimes( offTimes, interval );
            if ( result == null )
                time = interval.getLower();
            else
                return result;
        }
    }

    /**
     * Returns null when the last state change before the interval's upper end is FALSE and falls
     * at or before its lower end, meaning the whole interval is off time.
     */
    private TimeInterval restrictPreviousWithOffTimes(TreeSet<StateValue<Boolean>> offTimes, TimeInterval interval) {
        TimeInterval result = new TimeInterval( interval.getLower(), interval.getUpper() );

        // we always search among the elements which are strictly less then the upper end of
        // interval so that the interval has no intersection with non working time
        NavigableSet<StateValue<Boolean>> candidates = offTimes.headSet( new BooleanValue(null, interval.getUpper(), false), false );

        // if no candidates found  then there is no restriction to be applied
        if ( candidates.isEmpty() )
            return result;

        Iterator<StateValue<Boolean>> oit = candidates.descendingIterator();
        StateValue<Boolean> stateValue = oit.next();
        long time = stateValue.getTime();
        // if the first candidate is not restrictive then return result
        if ( stateValue.getValue().equals(Boolean.TRUE) ) {
            if ( time > interval.getLower() )
                result.setLower( time );
            return result;
        }

        // the state value is false i.e. not a working time, so the interval ends there
        if ( time <=  interval.getLower() )
            return null;

        result.setUpper(time);
        if ( oit.hasNext() ) {// there is at least one more candidate
            StateValue<Boolean> prv = oit.next();
            time = prv.getTime();
            if ( time > interval.getLower() )
                result.setLower(time);            
        }

        return result;
    }

    @Override
    public TimeInterval getNextInterval(WorkCalendar owner, long time) {
        TreeSet<StateValue<Boolean>> offTimes = owner.getOffTimeStateValues();

        // Mirrors getPreviousInterval: an interval fully inside off time moves the search to its
        // upper end, unless that off time never ends.
        while ( true ) {
            TimeInterval interval = getNextCanonicalIntervalOfInterest(owner, time, offTimes);
            if ( interval == null )
                return null;

            TimeInterval result = restrictNextWithOffTimes( offTimes, interval );
            if ( result == null && offTimes.last().getTime() <= interval.getLower() )
                return null;
            if ( result == null )
                time = interval.getUpper();
            else
                return result;
        }
    }

    private TimeInterval restrictNextWithOffTimes( TreeSet<StateValue<Boolean>> offTimes, TimeInterval interval ) {
        TimeInterval result = new TimeInterval( interval.getLower(), interval.getUpper() );

        // check if the vacation interval starts with the ending non working time
        BooleanValue v = new BooleanValue( null, interval.getLower(), false );
        NavigableSet<StateValue<Boolean>> candidates = offTimes.headSet( v, true );
        NavigableSet<StateValue<Boolean>> later = offTimes.tailSet( v, false );

        if ( candidates.isEmpty() || candidates.last().getValue().equals(Boolean.TRUE) ) {
            // this is the general case -- we have to check if vacationInterval interval has intersection
            // with non working times only at its upper end
            if ( later.isEmpty() )
                return result;

            long t = later.first().getTime();
            if ( t < interval.getUpper() )
                result.setUpper(t);

            return result;
        }
        // the interval starts in non working time

        Iterator<StateValue<Boolean>> it = later.iterator();
        // The interval starts in off time, so a later TRUE change must exist to resume work; if
        // there is none, or it comes at or after the upper end, the interval is discarded.
        if ( !it.hasNext() )
            return null;
        long t = it.next().getTime();
        if ( t >= interval.getUpper() ) // i.e. start of the next working time is after the end of vacation time
            return null;
        result.setLower(t);

        if ( it.hasNext() ) {
            t = it.next().getTime();
            if ( t < interval.getUpper() )
                result.setUpper(t);
        }

        return result;
    }

    /**
     * Picks the next interval, taking into account a working period that resumes inside the
     * current periodic interval. If time is exactly at the interval's upper end, the base
     * calendar's next interval is used so the loop in getNextInterval always advances.
     */
    private TimeInterval getNextCanonicalIntervalOfInterest( WorkCalendar owner, long time, TreeSet<StateValue<Boolean>> offTimes ) {
        if ( !super.isInInterval(owner, time) ) {
            // then next canonical == next personal
            return super.getNextInterval(owner, time);
        }
        // time is in a canonical interval.  It may be in the off time interval or in working time
        TimeInterval canonicalInterval = super.getIntervalNoChecks(owner, time);
        if ( canonicalInterval.getUpper() == time )
            return super.getNextInterval(owner, time); // time is at the upper border, avoid continuous loop

        // Both bounds are exclusive, so only state changes strictly inside the remainder of the
        // current interval count.
        NavigableSet<StateValue<Boolean>> candidates = offTimes.subSet( new BooleanValue( null, time, false ), false,
                new BooleanValue( null, canonicalInterval.getUpper(), false ), false );
        if ( candidates.isEmpty() )
            return super.getNextInterval(owner, time);
        if ( candidates.size() == 1 ) {
            StateValue<Boolean> s = candidates.first();
            if ( s.getValue().equals(Boolean.TRUE) )
                return new TimeInterval( s.getTime(), canonicalInterval.getUpper() );
            // then time is a working time
            return super.getNextInterval(owner, time);
        }

        // we have two or more candidates
        Iterator<StateValue<Boolean>> it = candidates.iterator();
        StateValue<Boolean> lower = it.next();
        StateValue<Boolean> upper = it.next();

        if ( lower.getValue().equals(Boolean.TRUE) )
            return new TimeInterval( lower.getTime(), upper.getTime() );

        return new TimeInterval( upper.getTime(), canonicalInterval.getUpper() );
    }

    /**
     * Backward counterpart of getNextCanonicalIntervalOfInterest. If time is exactly at the
     * interval's lower end, the base calendar's previous interval is used so the loop always moves
     * back.
     */
    private TimeInterval getPreviousCanonicalIntervalOfInterest( WorkCalendar owner, long time, TreeSet<StateValue<Boolean>> offTimes ) {
        if ( !super.isInInterval(owner, time) ) {
            // then previous canonical == previous personal
            return super.getPreviousInterval(owner, time);
        }
        // time is in a canonical interval.  It may be in the off time interval or in working time
        TimeInterval canonicalInterval = super.getIntervalNoChecks(owner, time);
        if ( canonicalInterval.getLower() == time )
            return super.getPreviousInterval(owner, time); // time is at the lower border, avoid continuous loop

        NavigableSet<StateValue<Boolean>> candidates = offTimes.subSet( new BooleanValue( null, canonicalInterval.getLower(), false ), false,
                new BooleanValue( null, time, false ), false );
        if ( candidates.isEmpty() )
            return super.getPreviousInterval(owner, time);
        if ( candidates.size() == 1 ) {
            StateValue<Boolean> s = candidates.last();
            if ( s.getValue().equals(Boolean.FALSE) )
                return new TimeInterval( canonicalInterval.getLower(), s.getTime() );
            // then time is a working time
            return super.getPreviousInterval(owner, time);
        }

        // we have two or more candidates
        Iterator<StateValue<Boolean>> it = candidates.descendingIterator();
        StateValue<Boolean> upper = it.next();
        StateValue<Boolean> lower = it.next();

        if ( upper.getValue().equals(Boolean.FALSE) )
            return new TimeInterval( lower.getTime(), upper.getTime() );

        return new TimeInterval( canonicalInterval.getLower(), lower.getTime() );
    }

    @Override
    public boolean isInInterval(WorkCalendar owner, final long time) {
        if ( !super.isInInterval(owner, time) )
            return false;

        TreeSet<StateValue<Boolean>> offTimes = owner.getOffTimeStateValues();
        // if the calendar has no non-trivial off time interval return true
        if ( offTimes.isEmpty() )
            return true;

        NavigableSet<StateValue<Boolean>> candidates = offTimes.headSet( new BooleanValue(null, time, false), true  );

        if ( candidates.isEmpty() )
            return true;

        StateValue<Boolean> last = candidates.last();
        boolean working = last.getValue();

        TimeInterval canonicalInterval = super.getIntervalNoChecks(owner, time);
        // A TRUE change landing exactly on the periodic interval's upper end opens no working time
        // there.
        if ( working && canonicalInterval.getUpper() == last.getTime() )
            return false;

        // A FALSE state excludes time, unless time is the exact instant the off time begins, which
        // counts as the closing border of working time.
        if ( (!working) && time != last.getTime() )
            return false;

        return true;
    }

    @Override
    public boolean atEndOfInterval(WorkCalendar owner, long time) {
        if ( !isInInterval(owner, time) )
            return false;
        TimeInterval canonicalInterval = getInterval(owner, time);
        if (canonicalInterval.getUpper() == time)
            return true;
        
        return false;
    }

    @Override
    public boolean atStartOfInterval(WorkCalendar owner, long time) {
        if ( !isInInterval(owner, time) )
            return false;
        TimeInterval canonicalInterval = getInterval(owner, time);
        if (canonicalInterval.getLower() == time)
            return true;
        
        return false;
    }
    
    public boolean verify() {
    	return RSPContainerHelper.getLicenseHandler().verify(this);    	
    }       
      
}

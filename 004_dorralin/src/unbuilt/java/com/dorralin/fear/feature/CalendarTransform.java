/*
 * Turns a date feature into a numeric feature giving the distance from the date to the nearest
 * earlier or later calendar event, in units of timeUnit.approx(). Transform types other than the
 * two duration types produce NaN.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.fear.CalendarEvents;
import com.dorralin.fear.FeatureTransformType;

import java.util.Collections;
import java.util.List;

public class CalendarTransform implements FeatureFactory.FeatureLogic {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final FeatureTransformType transformType;
    private final CalendarEvents calendarEvents;
    private final DRTimeUnit timeUnit;


    public CalendarTransform(String name,
                       FeatureTransformType transformType,
                       CalendarEvents calendarEvents,
                       DRTimeUnit timeUnit) {
        this.name = name;
        this.transformType = transformType;
        this.calendarEvents = calendarEvents;
        this.timeUnit = timeUnit;
    }

    @Override
    public Feature transform(FeatureSource featureSource){
        // The source feature must be a DateFeature, otherwise the cast throws ClassCastException.
        DateFeature date = (DateFeature) featureSource.getFeature();
        Double value = Double.NaN;
        switch (transformType) {
            case DURATION_FROM_PREVIOUS_EVENT:
                value = previousOrNextEventDuration(date.getMilliseconds(), false);
                break;
            case DURATION_TO_NEXT_EVENT:
                value = previousOrNextEventDuration(date.getMilliseconds(), true);
                break;
            default:
                break;
        }
        return new NumericFeature(name, value);
    }

    private double previousOrNextEventDuration(long timestamp, boolean isForward) {
        double result = 0;
        List<Long> eventDates = calendarEvents.getEventDates();
        // Collections.binarySearch needs eventDates sorted ascending. On an exact match the index
        // is non-negative and the result stays 0.
        int searchIndex = Collections.binarySearch(eventDates, timestamp);
        if (searchIndex < 0) {
            // A miss returns -(insertionPoint) - 1, so forward gives the insertion point and
            // backward gives the index just before it. Example: events [10, 20, 30] and timestamp
            // 25 return -3, so forward picks index 2 (30) and backward picks index 1 (20).
            int previousOrNextIndex = -searchIndex - (isForward ? 1 : 2);
            // Index -1 means no earlier event and size() means no later event; both give NaN.
            if (previousOrNextIndex != -1 && previousOrNextIndex != eventDates.size()) {
                long previousOrNextTimeStamp = eventDates.get(previousOrNextIndex);
                result = Math.abs(timestamp - previousOrNextTimeStamp) / timeUnit.approx();
            } else {
                result = Double.NaN;
            }
        }
        return result;
    }
}

/*
 * Reads arrays from a DRDataInputStream into DRArrayList instances: long, int and double arrays
 * come from VertexHelper and are boxed into lists, while date arrays are read here as a count
 * followed by longs.
 */
package com.dorralin.common.util;

import com.dorralin.common.DRDataInputStream;
import com.dorralin.common.VertexHelper;
import com.dorralin.common.time.TimeUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

public class DRListReader {
    public static DRList<Long> readLongArray(DRDataInputStream dis) throws IOException {
        // Boxing turns the primitive array into Long objects, which the Comparable-bound
        // DRArrayList needs as elements.
        return new DRArrayList<>(
                Arrays.stream(VertexHelper.readLongArray(dis, -1))
                        .boxed()
                        .collect(Collectors.toList())
        );
    }

    public static DRList<Integer> readIntArray(DRDataInputStream dis) throws IOException {
        return new DRArrayList<>(
                Arrays.stream(VertexHelper.readIntArray(dis, -1))
                        .boxed()
                        .collect(Collectors.toList())
        );
    }

    /**
     * A count of zero or below skips the loop and returns an empty list; each raw long is
     * converted by TimeUtils.toMilliseconds with the caller's dateFormat.
     */
    public static DRList<Long> readDateArray(DRDataInputStream dis, String dateFormat) throws IOException{
        DRList<Long> dates = new DRArrayList<>();
        int size = dis.readInt();
        for (int i=0; i < size; i++) {
            long datePython = dis.readLong();
            dates.add(TimeUtils.toMilliseconds(datePython, dateFormat));
        }
        return dates;
    }

    public static DRList<Double> readDoubleArray(DRDataInputStream dis) throws IOException {
        return new DRArrayList<>(
                Arrays.stream(VertexHelper.readDoubleArray(dis, -1))
                        .boxed()
                        .collect(Collectors.toList())
        );
    }
}

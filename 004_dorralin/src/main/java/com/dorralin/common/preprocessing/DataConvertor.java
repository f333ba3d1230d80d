/*
 * Runs a list of column conversions over one row and routes their numeric results. readParameters
 * reads a count and then that many DataConversion records from the same stream, remembering the
 * largest output index among conversions whose destination is SPARE. process allocates a fresh
 * spare array for each row, sends each conversion's double there when its destination is SPARE and
 * to out.d otherwise, and returns that array, or null when no conversion targets it. String
 * results always go to out.s.
 */
package com.dorralin.common.preprocessing;

import com.dorralin.common.AbstractDRTask;
import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;
import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.drmatrix.DoubleArray;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataConvertor extends AbstractDRTask {
    /**
     * -1 means no conversion targets SPARE, so process skips the spare array and returns null.
     */
    private int spare_conversion_max_index = -1;

    public enum Destination implements Serializable {
        OUT("out"), SPARE("spare"), NON_IMPLEMENTED("wrong destination");

        private final String type;
        private static final Map<String, Destination> stringToEnum = new HashMap<String, Destination>();
        static {
            for (Destination d : values()) {
                stringToEnum.put(d.type, d);
            }
        }

        Destination(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Unknown names map to NON_IMPLEMENTED, which process routes to out.d just like OUT.
         */
        public static Destination fromString(String action) {
            return stringToEnum.getOrDefault(action, NON_IMPLEMENTED);
        }
    }

    DataConversion[] data_conversions;

    @Override
    public void readParameters(DRDataInputStream dis) throws Exception {
        validatedSerialVersionUID(1, dis);
        // number of conversions
        int len = dis.readInt();
        // conversion instances
        data_conversions = new DataConversion[len];
        for (int i = 0; i < len; ++i) {
            data_conversions[i] = new DataConversion();
            data_conversions[i].readParameters(dis);
            if (data_conversions[i].getDestination() == Destination.SPARE) {
                spare_conversion_max_index = Math.max(spare_conversion_max_index, data_conversions[i].getOutIdx());
            }
        }
    }

    public DoubleArray process(BaseDataStructure in, BaseDataStructure out) {
        DoubleArray spare_conversions = null;

        // SPARE conversions writing to indexes 0 and 3 give a 4-element array; because it is new
        // on each call, values never carry over between rows.
        if (spare_conversion_max_index > -1) {
            // starts from 0, so array size would be index_max + 1
            spare_conversions = new DenseDoubleArray(spare_conversion_max_index + 1);
        }

        for (DataConversion data_conversion : data_conversions) {
            DoubleArray out_d = data_conversion.getDestination() == Destination.SPARE ? spare_conversions : out.d;

            data_conversion.process(in.d, in.s, out_d, out.s);
        }

        return spare_conversions;
    }
}

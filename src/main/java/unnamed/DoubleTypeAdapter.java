package unnamed;

import java.lang.reflect.Type;

public class DoubleTypeAdapter implements avk, avs<Double> {
    @Override
    public Object a(avl json, Type typeOfT, avj context) throws avp {
        return parse(json, typeOfT, context);
    }

    public Double parse(avl json, Type typeOfT, avj context) throws avp {
        // Empty or "null" values are read as zero
        try {
            if (json.b().equals("") || json.b().equals("null")) {
                return 0.00;
            }
        } catch (Exception ignore) {
        }
        try {
            return json.c();
        } catch (NumberFormatException e) {
            throw new avt(e);
        }
    }

    @Override
    public avl a(Double src, Type typeOfSrc, avr context) {
        return new avq(src);
    }
}

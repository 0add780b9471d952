package cz.pelraren.pexeso.core.client.rozvoz;

/**
 * One incoming call registered by the delivery phone service.
 */
public class NumberData {

    public String number;
    public long time;

}

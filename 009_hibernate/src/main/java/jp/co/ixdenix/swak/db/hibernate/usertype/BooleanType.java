package jp.co.ixdenix.swak.db.hibernate.usertype;

/**
 * 
 * 0/1 of database to Boolean
 * 
 *
 */
public class BooleanType extends AbstractUserType<Boolean> {

    @Override
    protected Class<Boolean> returnType() {
        return Boolean.class;
    }

    @Override
    protected Boolean valueOf(String pValue) {
        // Only "0" reads as false; "1" and any other non-null text read as true.
        return "0".equals(pValue) ? Boolean.FALSE : Boolean.TRUE;
    }

    @Override
    protected String toString(Boolean pValue) {
        // True is stored as "1" and false as "0".
        return pValue ? "1" : "0";
    }

    /**
     * 
     * Returns the value itself, as Boolean is immutable
     * 
     * @param value
     *            value
     * 
     */
    @Override
    public Object deepCopy(Object value) {
        return value;
    }
}

/*
 * Principal identified only by its name; equals and hashCode both use the name, so two Role
 * objects with the same name count as one member in a set such as RoleGroup's.
 */
package jp.co.ixdenix.swak.auth;

import java.io.Serializable;
import java.security.Principal;

/**
 * ロールを表す Principal
 */
public class Role implements Principal, Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 20121107L;

    /** ロール名 */
    private final String name;

    public Role(final String pName) {
        name = pName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof Role && name.equals(((Role) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

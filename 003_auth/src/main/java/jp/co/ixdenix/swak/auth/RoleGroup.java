/*
 * Named Principal holding a set of member principals. The LinkedHashSet keeps insertion order, so
 * members() and toString list members in the order added, and a member equal to an existing one
 * (for Role, the same name) is not added twice.
 */
package jp.co.ixdenix.swak.auth;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * ロールをまとめる Principal(Subject に格納されます)
 */
public class RoleGroup implements Principal, Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 20121107L;

    /** グループ名 */
    private final String name;

    /** メンバー */
    private final Set<Principal> members = new LinkedHashSet<Principal>();

    public RoleGroup(final String pName) {
        name = pName;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @param user 追加する Principal
     * @return 既にメンバーの場合 false
     */
    public boolean addMember(final Principal user) {
        // Adding a duplicate returns false and keeps its original position.
        return members.add(user);
    }

    /**
     * @param user 削除する Principal
     * @return メンバーでなかった場合 false
     */
    public boolean removeMember(final Principal user) {
        return members.remove(user);
    }

    public boolean isMember(final Principal member) {
        return members.contains(member);
    }

    public Enumeration<? extends Principal> members() {
        // The enumeration reads the live set through its iterator, so adding or removing members
        // while enumerating can throw ConcurrentModificationException.
        return Collections.enumeration(members);
    }

    @Override
    public String toString() {
        // Prints the name followed by the set, for example "admins[admin, user]".
        return name + members;
    }
}

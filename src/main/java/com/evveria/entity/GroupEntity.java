/*
 * Plain data holder: a named group with a mutable list of named items.
 */
package com.evveria.entity;

import java.util.ArrayList;
import java.util.List;

public class GroupEntity {

    public String Name;
    public List<GroupItemEntity> GroupItemCollection = new ArrayList<GroupItemEntity>();

    public class GroupItemEntity {

        public String Name;

    }

}

package com.sysavio.watchpoint.pmm.entities;

/**
 * Partner roles: a source of titles, a distribution destination, or the operator itself. The
 * type id is what forms and the database carry.
 */
public enum PartnerType {
    SOURCE(1),
    DISTRIBUTION(2),
    SELF(3);

    private final int typeId;

    private PartnerType(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * @return the type with the given id, or null when none has it.
     */
    public static PartnerType getById(long typeId) {
        for (PartnerType type : values()) {
            if (type.typeId == typeId) {
                return type;
            }
        }
        return null;
    }
}

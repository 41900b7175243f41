package com.selnovio.sitewatch;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type for one incident; equality covers all six fields.
 */
public final class IncidentRecord {
    public final String incidentId;
    public final String kind;
    public final String site;
    public final String openedAt;
    public final String acknowledgedBy;
    public final String assignedTo;

    public IncidentRecord(String str, String str2, String str3, String str4, String str5, String str6) {
        this.incidentId = str;
        this.kind = str2;
        this.site = str3;
        this.openedAt = str4;
        this.acknowledgedBy = str5;
        this.assignedTo = str6;
    }

    @Override
    public final boolean equals(Object o6) {
        if (this == o6) {
            return true;
        }
        if (!(o6 instanceof IncidentRecord)) {
            return false;
        }
        IncidentRecord incidentRecord = (IncidentRecord) o6;
        return Intrinsics.areEqual(this.incidentId, incidentRecord.incidentId) && Intrinsics.areEqual(this.kind, incidentRecord.kind) && Intrinsics.areEqual(this.site, incidentRecord.site) && Intrinsics.areEqual(this.openedAt, incidentRecord.openedAt) && Intrinsics.areEqual(this.acknowledgedBy, incidentRecord.acknowledgedBy) && Intrinsics.areEqual(this.assignedTo, incidentRecord.assignedTo);
    }

    @Override
    public final int hashCode() {
        // The first four fields must be non-null or hashCode throws. acknowledgedBy and assignedTo
        // may be null and then count as 0.
        int i = this.incidentId.hashCode() * 31;
        int i1 = (this.kind.hashCode() + i) * 31;
        int i2 = (this.site.hashCode() + i1) * 31;
        int iE = (this.openedAt.hashCode() + i2) * 31;
        String str = this.acknowledgedBy;
        int iHashCode = (iE + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.assignedTo;
        return iHashCode + (str2 != null ? str2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Null fields print as the text null.
        return "Incident(id=" + this.incidentId + ", kind=" + this.kind + ", site=" + this.site + ", openedAt=" + this.openedAt + ", acknowledgedBy=" + this.acknowledgedBy + ", assignedTo=" + this.assignedTo + ")";
    }
}

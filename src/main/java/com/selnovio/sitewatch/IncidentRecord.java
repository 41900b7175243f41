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

    public IncidentRecord(String incidentId, String kind, String site, String openedAt, String acknowledgedBy, String assignedTo) {
        this.incidentId = incidentId;
        this.kind = kind;
        this.site = site;
        this.openedAt = openedAt;
        this.acknowledgedBy = acknowledgedBy;
        this.assignedTo = assignedTo;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IncidentRecord)) {
            return false;
        }
        IncidentRecord incidentRecord = (IncidentRecord) other;
        return Intrinsics.areEqual(this.incidentId, incidentRecord.incidentId) && Intrinsics.areEqual(this.kind, incidentRecord.kind) && Intrinsics.areEqual(this.site, incidentRecord.site) && Intrinsics.areEqual(this.openedAt, incidentRecord.openedAt) && Intrinsics.areEqual(this.acknowledgedBy, incidentRecord.acknowledgedBy) && Intrinsics.areEqual(this.assignedTo, incidentRecord.assignedTo);
    }

    @Override
    public final int hashCode() {
        // The first four fields must be non-null or hashCode throws. acknowledgedBy and assignedTo
        // may be null and then count as 0.
        int i = this.incidentId.hashCode() * 31;
        int i1 = (this.kind.hashCode() + i) * 31;
        int i2 = (this.site.hashCode() + i1) * 31;
        int i3 = (this.openedAt.hashCode() + i2) * 31;
        String acknowledgedBy = this.acknowledgedBy;
        int i4 = (i3 + (acknowledgedBy == null ? 0 : acknowledgedBy.hashCode())) * 31;
        String assignedTo = this.assignedTo;
        return i4 + (assignedTo != null ? assignedTo.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Null fields print as the text null.
        return "Incident(id=" + this.incidentId + ", kind=" + this.kind + ", site=" + this.site + ", openedAt=" + this.openedAt + ", acknowledgedBy=" + this.acknowledgedBy + ", assignedTo=" + this.assignedTo + ")";
    }
}

/*
 * Read-only holder; status stays 0 when the response carries no status field.
 */
package org.lanvavo.college.mediaaccount.entity;

/** The answer to a like: status 1 when the like was added, 2 when it was taken back. */
public class PariseResult {
    private int status;

    public int getStatus() {
        return status;
    }
}

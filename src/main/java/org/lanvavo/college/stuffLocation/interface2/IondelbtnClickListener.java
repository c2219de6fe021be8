/*
 * Callback fired with the row whose delete icon was tapped in manage mode.
 */
package org.lanvavo.college.stuffLocation.interface2;

import org.lanvavo.college.stuffLocation.entity.PersonLocationInfo;

public interface IondelbtnClickListener {
    void onClick(PersonLocationInfo personLocationInfo);
}

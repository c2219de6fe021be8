/*
 * Single-method callback receiving the MediaContent item tied to a click.
 */
package org.lanvavo.college.mediaaccount.iinterface;

import org.lanvavo.college.mediaaccount.entity.MediaContent;

public interface ITransmitAreaClickListener {
    void onClick(MediaContent transbean);
}

/*
 * Single-method callback delivering one MediaContent item when its click fires.
 */
package org.lanvavo.college.mediaaccount.iinterface;

import org.lanvavo.college.mediaaccount.entity.MediaContent;

public interface ITransmitListener {
    void onClick(MediaContent feedsBean);

}

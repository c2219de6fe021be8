/*
 * Single-method callback that passes one MediaContent item to its handler.
 */
package org.lanvavo.college.mediaaccount.iinterface;

import org.lanvavo.college.mediaaccount.entity.MediaContent;

public interface IOnPopviewClickListener {
    void onClick(MediaContent contentBean);
}

/*
 * Single-method callback that receives the MediaContent item a click concerns.
 */
package org.lanvavo.college.mediaaccount.iinterface;

import org.lanvavo.college.mediaaccount.entity.MediaContent;

public interface ICommentClickListener {
    void onClick(MediaContent contentBean);
}

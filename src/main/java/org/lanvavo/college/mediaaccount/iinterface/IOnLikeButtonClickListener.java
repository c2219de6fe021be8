/*
 * Callback given both the clicked View and its MediaContent item.
 */
package org.lanvavo.college.mediaaccount.iinterface;

import android.view.View;

import org.lanvavo.college.mediaaccount.entity.MediaContent;

public interface IOnLikeButtonClickListener {
    void onClick(View view, MediaContent itemBase);
}

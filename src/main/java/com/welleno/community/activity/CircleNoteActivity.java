/*
 * Declares an activity with no members of its own beyond BaseActivity.
 */
package com.welleno.community.activity;

import com.welleno.base.BaseActivity;

public class CircleNoteActivity extends BaseActivity{

}

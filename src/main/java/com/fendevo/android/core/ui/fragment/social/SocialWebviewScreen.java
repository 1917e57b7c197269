/*
 * Screen contract for the social web view, declaring no members.
 */
package com.fendevo.android.core.ui.fragment.social;

import com.fendevo.android.core.ui.screens.Screen;

public interface SocialWebviewScreen extends Screen {

}

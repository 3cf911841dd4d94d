/*
 * Open PopupWindow built with the no-argument constructor, adding no behavior.
 */
package trading.h5.popup

import android.widget.PopupWindow

open class BasePopWindow : PopupWindow()

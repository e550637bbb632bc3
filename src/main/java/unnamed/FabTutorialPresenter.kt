package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.base.widget.PopoverView
import unnamed.StepHost.Step

class FabTutorialPresenter(
  private val activity: PrivateActivity,
  private val fab: FloatingActionMenu
) : StepHost {

  override fun show(step: Step) {
    // A step isolating only the photo fab gets the full tutorial, any other step a highlight popover.
    if (step.isolatedViews.size == 1 && step.isolatedViews[0] == ViewIds.vault_fab_photo) {
      // Both branches wait for the next layout pass (post) because they read the fab children's on-screen
      // positions and sizes.
      fab.post {
        showTutorialStep(step)
      }
    } else {
      fab.post {
        highlightFabs(step)
      }
    }
  }

  private fun showTutorialStep(step: Step) {
    val tutorialTitle = activity.getString(step.popover.title)
    val tutorialDescription = activity.getString(step.popover.body)
    showTutorial(activity, fab, tutorialTitle, tutorialDescription, step.onClick, step.onCancel)
  }

  /**
   * Finds the topmost fab (startY) and the vertical span of the isolated fabs (endY and its
   * height). For isolated fabs at y=500 and y=600, each 56 tall, endY=500 and the height is
   * 656-500=156.
   */
  private fun highlightFabs(step: Step) {
    // Starts from the first fab's top and falls to the lowest y among the non-isolated fabs.
    var startYOnScreenPx: Int? = null
    var endYOnScreenPx: Int = Int.MAX_VALUE
    var endPaddedYOnScreenPx: Int = 0

    for (i in 0 until fab.childCount) {
      val child = fab.getChildAt(i)
      if (child is FloatingActionButton) {
        if (startYOnScreenPx == null) {
          startYOnScreenPx = child.locationOnScreen[1]
        }
        if (step.isolatedViews.contains(child.id)) {
          val startY = child.locationOnScreen[1]
          endYOnScreenPx = Math.min(startY, endYOnScreenPx)
          // The height is measured from the current endY. An isolated fab found later and higher
          // lowers endY but does not remeasure earlier spans.
          endPaddedYOnScreenPx = Math.max(startY + child.measuredHeight - endYOnScreenPx, endPaddedYOnScreenPx)
        } else {
          val startY = child.locationOnScreen[1]
          if (startY < startYOnScreenPx) {
            startYOnScreenPx = startY
          }
        }
      }
    }

    // No popover is shown when there are no fabs, no isolated fab, or only a zero span.
    if (startYOnScreenPx != null && endYOnScreenPx != Int.MAX_VALUE && endPaddedYOnScreenPx != 0) {
      val metrics =  DisplayMetrics()
      activity.windowManager.defaultDisplay.getMetrics(metrics)
      // The punchout is full screen width around the isolated fabs, padded by 8dp and 16dp with
      // 2dp corners. The anchor is a zero-height line at the topmost fab.
      PopoverView.show(
        activity,
        PopoverView.RoundRectPunchout(
          0f, endYOnScreenPx - activity.dpToPx(8f), metrics.widthPixels.toFloat(),
          endPaddedYOnScreenPx + activity.dpToPx(16f),
          activity.dpToPx(2f)
        ),
        RectF(0f, startYOnScreenPx.toFloat(), metrics.widthPixels.toFloat(), startYOnScreenPx.toFloat()),
        step.popover).apply {
        setArrowVisibility(View.INVISIBLE)
        // Tapping the highlighted area advances the step.
        setPunchoutClickListener {
          step.onClick()
        }
      }
    }
  }

  companion object {
    fun showTutorial(
      activity: Activity,
      fab: FloatingActionMenu,
      title: String,
      description: String,
      onComplete: () -> Unit,
      onDismiss: () -> Unit
    ) {
      // Draw a copy of the fab and its icon, which is what gets displayed to the user.
      val mainFab = fab.findFloatingActionButton() ?: return
      // The icon ImageView must be the child directly after the main fab. Any other view here
      // throws ClassCastException.
      val childFab = fab.getChildAt(fab.indexOfChild(mainFab) + 1) as ImageView

      // Get the fab icon
      val bitmap = Bitmap.createBitmap(mainFab.width, mainFab.height, Bitmap.Config.ARGB_8888)
      val mainFabLoc = IntArray(2)
      mainFab.getLocationOnScreen(mainFabLoc)
      val childFabLoc = IntArray(2)
      childFab.getLocationOnScreen(childFabLoc)
      val canvas = Canvas(bitmap)
      mainFab.draw(canvas)
      // This shifts by the icon's offset from the main fab, so the icon lands where it sits on
      // screen.
      canvas.translate(
        (childFabLoc[0] - mainFabLoc[0]).toFloat(),
        (childFabLoc[1] - mainFabLoc[1]).toFloat()
      )
      childFab.draw(canvas)

      // Create a new icon, which we're going to move into place
      val fabIcon = ImageView(mainFab.context)
      fabIcon.setImageBitmap(bitmap)

      // The fab's parent must be a ViewGroup, or the cast throws.
      val fabContainer = fab.parent as ViewGroup

      // Only a CoordinatorLayout parent gets the showcase. Otherwise nothing is shown and neither
      // callback runs.
      if (fabContainer is CoordinatorLayout) {
        // Calculate the absolute positioning of the new element in the coordinator container and replace
        // the fab position with the overlay image
        val mainFabLoccinator = IntArray(2)
        fabContainer.getLocationOnScreen(mainFabLoccinator)
        val mainFabXCoordinatinator = mainFabLoc[0] - mainFabLoccinator[0]
        val mainFabYCoordinatinator = mainFabLoc[1] - mainFabLoccinator[1]

        fabIcon.layoutParams = CoordinatorLayout.LayoutParams(mainFab.width, mainFab.height)
          .apply {
            this.gravity = Gravity.RIGHT or Gravity.BOTTOM
            // Margins are measured from the right and bottom to match the gravity. With a
            // container width of 1080, fab x=900 and width=150, rightMargin is 30.
            rightMargin = fabContainer.width - mainFabXCoordinatinator - mainFab.width
            bottomMargin = fabContainer.height - mainFabYCoordinatinator - mainFab.height
          }
        fabContainer.addView(fabIcon)

        // The copy stands in for the fab until the showcase ends.
        mainFab.visibility = View.INVISIBLE
        // Show the tutorial on that fake item.
        Showcase.showFor(
          activity,
          ShowcaseBuilder.forView(fabIcon, title, description),
          object : Showcase.Listener() {
            override fun onTargetShown(showcase: Showcase?) {
              super.onTargetShown(showcase)
              // The fab expands and onComplete runs as soon as the showcase starts, not when the
              // user dismisses it.
              fab.open(true)
              onComplete()
            }

            override fun onTargetDismissed(showcase: Showcase?, userInitiated: Boolean) {
              super.onTargetDismissed(showcase, userInitiated)
              // The copy is removed and the fab restored whether or not the user ended the
              // showcase.
              fabContainer.removeView(fabIcon)
              mainFab.visibility = View.VISIBLE
              onDismiss()
            }
          }
        )
      }
    }
  }
}

/*
 * Builds and shows the app's AlertDialog variants for an Activity, either from inflated custom
 * layouts or from builder title and message pairs. Most factories follow one path: build with
 * AlertDialog.Builder, create, pass through showSafely, then recolour the buttons with
 * tintButtons. They catch WindowManager.BadTokenException, so a window whose activity has gone is
 * logged rather than fatal. createDialogBuilder is the shared base that gives up for a null or
 * finishing activity and adds OK/Cancel buttons, and createDialog, the input dialogs and
 * createListDialog build on it. Factories that return a dialog may return null instead, so callers
 * have to check.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.galtetor.app.App;
import com.galtetor.core.utilities.FileUtils;

import kotlin.TuplesKt;
import kotlin.jvm.functions.Function2;

public class AlertDialogs {

  /**
   * Shows the fixed info title and message from the dialog_info layout with a single Done button
   * that only dismisses. The optional listener runs on every dismissal, whether from the button,
   * Back or a touch outside.
   */
  public static void showMessageDialog(@NonNull Activity activity, @Nullable DialogInterface.OnDismissListener onDismissListener) {
    View view =
            LayoutInflater.from(activity).inflate(LayoutIds.dialog_info, null);
    TextView titleTextView =  view.findViewById(ViewIds.title);
    titleTextView.setText(ResourceIds.info_title);
    TextView messageTextView = view.findViewById(ViewIds.message);
    messageTextView.setText(ResourceIds.info_message);
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setView(view);
      builder.setPositiveButton(ResourceIds.done, (dialogInterface, id) -> dialogInterface.dismiss());
      if (onDismissListener != null) {
        builder.setOnDismissListener(onDismissListener);
      }
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      // Tinting comes after showSafely because AlertDialog creates its buttons only when the
      // dialog is first shown. Before that getButton returns null and nothing would be recoloured.
      tintButtons(dialog, activity);
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
  }

  /**
   * Shows a DialogFragment under the given tag, removing any fragment already registered under
   * that tag in the same transaction so a repeated call does not leave two copies. The transaction
   * goes on the back stack, so Back undoes it. If show throws IllegalStateException (the
   * framework's error for committing after the activity saved its state), only a log line is
   * written.
   */
  public static void showFragmentDialog(Activity activity, DialogFragment dialogFragment, String tag) {
    FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
    Fragment old = activity.getFragmentManager().findFragmentByTag(tag);
    if (old != null) {
      fragmentTransaction.remove(old);
    }
    fragmentTransaction.addToBackStack(null);
    try {
      dialogFragment.show(fragmentTransaction, tag);
    } catch (IllegalStateException e) {
      Logger2.INSTANCE.log("Could not show dialog " + dialogFragment.getClass().getSimpleName() + "from activity " + activity.getClass().getSimpleName());
    }
    try {
      // show only commits the transaction. Executing pending transactions here attaches the
      // fragment now, so a findFragmentByTag straight after this call finds it. Any failure at
      // this step is swallowed.
      activity.getFragmentManager().executePendingTransactions();
    } catch (Exception e) {
      // Failures while executing pending transactions are ignored
    }
  }

  /**
   * A BadTokenException from show means the window token the dialog attaches to is no longer
   * valid, typically because its activity has gone. Release builds swallow it and leave the dialog
   * unshown. Debug builds rethrow, and most callers catch it again in their own try block and log
   * it.
   */
  public static void showSafely(Dialog dialog) {
    try {
      dialog.show();
    } catch (WindowManager.BadTokenException e) {
      if (DebugFlags.isDebug()) {
        throw e;
      }
    }
  }

  /**
   * Uses the same low-storage layout as showLowStorageDialog, but Confirm runs the caller's
   * listener and Cancel only dismisses. space is a byte count, shown through FileUtils.formatSize
   * and also reported in whole megabytes.
   */
  public static void showLowStorageConfirmDialog(@NonNull Activity activity, @StringRes int title,  @StringRes int message, long space, @NonNull String source, @NonNull DialogInterface.OnClickListener onClickListener) {
    View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_low_storage, null);
    TextView titleTextView = view.findViewById(ViewIds.header);
    titleTextView.setText(title);
    TextView messageTextView = view.findViewById(ViewIds.description);
    messageTextView.setText(message);
    TextView spaceTag = view.findViewById(ViewIds.space_tag);
    spaceTag.setText(activity.getString(ResourceIds.space_needed_format, FileUtils.formatSize(space)));
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setView(view);
      builder.setPositiveButton(ResourceIds.confirm, onClickListener);
      builder.setNegativeButton(ResourceIds.cancel, (dialogInterface, id) -> dialogInterface.dismiss());
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
      // Analytics run later on the UI handler, and both blockingGet calls block until the default
      // manifest and the saved-item count are available. space_needed_mb uses integer division, so
      // 5,242,880 bytes gives 5 and 1,500,000 gives 1, truncated rather than rounded. The isDebug
      // flag is the second argument to UiHandler.post, not to track.
      UiHandler.post(() -> App.getAppConfig().track(AnalyticsEvents.LOW_STORAGE_DIALOG,
                TuplesKt.to("space_needed_mb", (space / 1024) / 1024),
                TuplesKt.to("spacesaved_items", App.getSyncManager().countSavedMediaItems(App.getSession().getManifests().getDefaultManifest().blockingGet()).blockingGet()),
                TuplesKt.to("source", source)),
              DebugFlags.isDebug());
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
  }
  /**
   * Informational twin of showLowStorageConfirmDialog: it has one OK button that only dismisses,
   * takes no caller callback and tracks the same analytics event.
   */
  public static void showLowStorageDialog(@NonNull Activity activity, @StringRes int title, @StringRes int message, long space, @NonNull String source) {
    View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_low_storage, null);
    TextView titleTextView = view.findViewById(ViewIds.header);
    titleTextView.setText(title);
    TextView messageTextView = view.findViewById(ViewIds.description);
    messageTextView.setText(message);
    TextView spaceTag = view.findViewById(ViewIds.space_tag);
    spaceTag.setText(activity.getString(ResourceIds.space_needed_format, FileUtils.formatSize(space)));
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setView(view);
      builder.setPositiveButton(ResourceIds.ok, (dialogInterface, id) -> dialogInterface.dismiss());
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
      UiHandler.post(() -> App.getAppConfig().track(AnalyticsEvents.LOW_STORAGE_DIALOG,
                TuplesKt.to("space_needed_mb", (space / 1024) / 1024),
                TuplesKt.to("spacesaved_items", App.getSyncManager().countSavedMediaItems(App.getSession().getManifests().getDefaultManifest().blockingGet()).blockingGet()),
                TuplesKt.to("source", source)),
              DebugFlags.isDebug());
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
  }

  /**
   * Chooses the title and message variants by whether the account settings record has an email.
   * The email variant formats the address into the message alongside the help-article link. The
   * dialog uses the dialog_theme style and, unlike most factories here, its button is not tinted.
   */
  @Nullable
  public static AlertDialog createSupportDialog( Activity activity, DialogInterface.OnClickListener listener) {
    String email = App.getAccountStore().accountManifests().getManifestV2().getSettingsRecord().getEmail();
    String title;
    if (email != null) {
      title = activity.getString(ResourceIds.support_title_with_email);
    } else {
      title = activity.getString(ResourceIds.support_title);
    }
    String message;
    if (email != null) {
      message = activity.getString(ResourceIds.support_message_with_email, email, "https://support.example/hc/articles/212930483");
    } else {
      message = activity.getString(ResourceIds.support_message, "https://support.example/hc/articles/212930483");
    }
    View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_support, null);
    TextView titleTextView = view.findViewById(ViewIds.header);
    titleTextView.setText(title);
    TextView messageTextView = view.findViewById(ViewIds.support_message);
    // The message is parsed as HTML, and LinkMovementMethod makes its anchors respond to taps.
    // Without the movement method the link would render but could not be opened.
    messageTextView.setText(Html.fromHtml(message));
    messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeResources.dialog_theme);
      builder.setView(view);
      builder.setPositiveButton(ResourceIds.contact_support, listener);
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      return dialog;
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
    return null;
  }

  /**
   * Relabels the OK/Cancel buttons that createDialog adds. This works only because createDialog
   * has already shown the dialog; before that getButton has no button to return.
   */
  @Nullable
  public static AlertDialog createLabeledDialog(@NonNull Activity activity,
                                                @StringRes int title,
                                                @StringRes int message) {
    AlertDialog dialog = createDialog(activity, title, message);
    if (dialog == null) {
      return null;
    }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
      .setText(ResourceIds.positive_label);
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
      .setText(ResourceIds.negative_label);
    return dialog;
  }

  /**
   * Gives each button that is present (positive, negative, neutral) the accent colour resolved
   * from the context's theme. Buttons the dialog lacks come back null and are skipped, and a null
   * dialog makes this a no-op.
   */
  public static void tintButtons(@Nullable AlertDialog dialog, @NonNull Context context) {
    if (dialog != null) {
      Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      Button neuButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

      TextView[] buttons = { posButton, negButton, neuButton };
      int tintColor = DensityUtils.resolveColorAttr(context, AccentColorIds.accent);
      for (TextView button : buttons) {
        if (button != null) {
          button.setTextColor(tintColor);
        }
      }
    }
  }

  @Nullable
  public static AlertDialog createOkCancelDialogRes(@NonNull Activity activity, @StringRes int messageId) {
    return createOkCancelDialog(activity, activity.getString(messageId));
  }

  /**
   * A finishing activity cannot host a new window, so null is returned before anything is built. A
   * null message leaves the dialog with only the confirmation title.
   */
  @Nullable
  public static AlertDialog createOkCancelDialog(@NonNull Activity activity, @Nullable String message) {
    if (activity.isFinishing()) {
      return null;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(ResourceIds.confirm_title);
    if (message != null) {
      builder.setMessage(message);
    }
    // Null listeners keep AlertDialog's default behaviour, so either button just dismisses.
    // Callers learn which one was chosen only by attaching their own handlers to the returned
    // dialog.
    builder.setPositiveButton(ResourceIds.ok, null);
    builder.setNegativeButton(ResourceIds.cancel, null);
    try {
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
      return dialog;
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
    return null;
  }

  /**
   * Any Throwable from dismiss is swallowed, for example the IllegalArgumentException Android
   * raises when the dialog's window is no longer attached. This lets teardown code call it without
   * its own guard.
   */
  public static void dismissSafely(@Nullable Dialog dialog) {
    if (dialog == null) return;
    try {
      dialog.dismiss();
    } catch (Throwable e) {
      // NOOP
    }
  }

  public static void showImageDialog(Activity activity) {
    // Shown only while the export-location preference flag is set. The dismiss listener clears
    // that flag on any dismissal, so once the dialog has been closed this method returns at once.
    if (!AppPreferences2.isExportLocationNotificationNeeded(activity)) return;

    View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_image, null);
    ImageView imageview = view.findViewById(ViewIds.image);
    Drawable drawable = new TintBitmapDrawable(activity, DrawableIds.image_dialog_icon, DensityUtils.getColor(activity, ColorRes2.icon_tint));
    imageview.setImageDrawable(drawable);
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setView(view);
      builder.setPositiveButton(ResourceIds.close, (dialogInterface, id) -> dialogInterface.dismiss());
      builder.setOnDismissListener(dialog -> AppPreferences2.setExportLocationNotificationNeeded(activity, false));
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
  }

  /**
   * Returns null both when createDialogBuilder refuses a null or finishing activity and when
   * showing hits a caught BadTokenException.
   */
  public static AlertDialog createDialog(Activity activity, int title, int message) {
    AlertDialog.Builder builder = createDialogBuilder(activity, title, message);
    if (builder == null) {
      return null;
    }
    try {
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
      return dialog;
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
    return null;
  }

  public static AlertDialog.Builder createDialogBuilder(Activity activity, int title, int message) {
    if (activity == null || activity.isFinishing()) {
      return null;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Resource ids are non-negative, so -1 means "leave it out"; createListDialog passes -1 as the
    // message to get a title-only dialog. Both buttons get null listeners, so they just dismiss.
    if (title > -1) {
      builder.setTitle(title);
    }
    if (message > -1) {
      builder.setMessage(message);
    }
    builder.setPositiveButton(ResourceIds.ok, null);
    builder.setNegativeButton(ResourceIds.cancel, null);
    return builder;
  }

  /**
   * Shows a title, a message and a single Close button that just dismisses.
   */
  @Nullable
  public static AlertDialog createTitleMessageDialog(@NonNull Activity activity,
                                                     @StringRes int title,
                                                     @StringRes int message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(ResourceIds.close, null);
    try {
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
      return dialog;
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
    return null;
  }

  /**
   * Only creates the dialog, so the caller must show it, and no buttons are added. With
   * showOldMessage true the layout's own title and message text stay in place; with false they are
   * replaced by the alternate strings.
   */
  public static AlertDialog createOptionalTextDialog(@NonNull Activity activity, boolean showOldMessage) {
    View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_title_message, null);
    if (!showOldMessage) {
      TextView titleTextView = view.findViewById(ViewIds.title);
      titleTextView.setText(ResourceIds.alternate_title);
      TextView messageTextView = view.findViewById(ViewIds.message);
      messageTextView.setText(ResourceIds.alternate_message);
    }
    try {
      AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
      dlgAlert.setView(view);
      return dlgAlert.create();
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
    return null;
  }

  @Nullable
  public static AlertDialog createTextDialogRes(Activity activity, @StringRes int res) {
    return createTextDialog(activity, activity.getString(res));
  }

  /**
   * Shows a message-only dialog, built from the dialog_text layout, with no buttons.
   */
  @Nullable
  public static AlertDialog createTextDialog(Activity activity, @NonNull String message) {
    View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_text, null);
    TextView messageTxt = view.findViewById(ViewIds.text);
    messageTxt.setText(message);
    try {
      AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
      dlgAlert.setView(view);
      // With no buttons and cancelable set to false, neither Back nor a touch outside can close
      // it. The caller has to keep the returned dialog and dismiss it, for example through
      // dismissSafely.
      dlgAlert.setCancelable(false);
      AlertDialog dialog = dlgAlert.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
      return dialog;
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
    return null;
  }

  public static AlertDialog createInputDialog(Activity activity, int title, int message) {
    return createValidatedInputDialog(activity, title, message, null);
  }

  /**
   * Adds an EditText below the title and message, with the shared OK/Cancel buttons. Without a
   * validator OK dismisses immediately. With one, OK keeps the dialog open until the validator
   * accepts the text.
   */
  @SuppressLint("InflateParams")
  public static AlertDialog createValidatedInputDialog(Activity activity, int title, int message,
                                                       @Nullable Function2<View, String, Boolean> validator) {
    AlertDialog.Builder builder = createDialogBuilder(activity, title, message);
    if (builder == null) {
      return null;
    }
    final EditText input = (EditText) activity.getLayoutInflater().inflate(LayoutIds.dialog_edit_text, null);
    try {
      AlertDialog dialog = builder.create();
      int padding = DensityUtils.dpToPx(activity, 15);
      // The input is attached after create but before show, while the dialog's content is not yet
      // installed. The 15 is in dp and is converted to pixels for this display.
      dialog.setView(input, padding, padding, padding, padding);
      // Asks for the soft keyboard to be visible as soon as the dialog window gets focus, so the
      // user can type right away.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      showSafely(dialog);
      tintButtons(dialog, activity);

      if (validator != null) {
        // Only dismiss once the validator accepts the entered text
        TextView posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Setting the button's click listener after show replaces AlertDialog's own handler, which
        // would otherwise dismiss on every tap. The validator receives the button view and the
        // current text; for example, returning false for an empty string keeps the dialog open.
        posButton.setOnClickListener(v -> {
          if (validator.invoke(v, input.getText().toString())) {
            dismissSafely(dialog);
          }
        });
        return dialog;
      }

      return dialog;
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
    return null;
  }

  @Nullable
  public static AlertDialog createTitleConfirmDialog(@NonNull Activity activity, @Nullable DialogInterface.OnClickListener okListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(ResourceIds.confirm_dialog_title);
    builder.setMessage(ResourceIds.confirm_dialog_message);
    builder.setPositiveButton(ResourceIds.ok, okListener);
    try {
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
      return dialog;
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }

    return null;
  }

  @Nullable
  public static AlertDialog createListDialog(@NonNull Activity activity,
                                             @StringRes int title,
                                             @NonNull ListAdapter adapter,
                                             int selected,
                                             @NonNull DialogInterface.OnClickListener listener) {
    // Passing -1 drops the message, and the base OK button is then overridden to read Done.
    // selected is the index of the pre-checked row, and -1 means no row is checked.
    AlertDialog.Builder builder = createDialogBuilder(activity, title, -1);
    if (builder == null) {
      return null;
    }
    builder.setPositiveButton(ResourceIds.done, null);
    builder.setNegativeButton(ResourceIds.cancel, null);
    // Tapping a row calls the listener with that row's index. The dialog stays open until Done or
    // Cancel, which both just dismiss.
    builder.setSingleChoiceItems(adapter, selected, listener);
    try {
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
      return dialog;
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
    return null;
  }

  @Nullable
  public static AlertDialog createWarningDialog(@NonNull Activity activity,
                                                @Nullable DialogInterface.OnClickListener listener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(ResourceIds.warning_title);
    builder.setMessage(ResourceIds.warning_message);
    builder.setPositiveButton(ResourceIds.ok, listener);

    try {
      AlertDialog dialog = builder.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
      return dialog;
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
    return null;
  }

  /**
   * Builds on createInputDialog, then switches the field to text input with the password
   * variation, which masks characters as they are typed. The dialog_input_text lookup works only
   * because the dialog has already been shown, so the EditText is in its view tree.
   */
  @Nullable
  public static AlertDialog createNumericInputDialog(Activity activity, int title, int message) {
    AlertDialog dialog = createInputDialog(activity, title, message);
    if (dialog != null) {
      EditText editText = dialog.findViewById(ViewIds.dialog_input_text);
      editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    return dialog;
  }

  /**
   * Shows the dialog_simple layout as it is, with one acknowledge button that just dismisses.
   */
  public static void showSimpleDialog(@NonNull Activity activity) {
    View view = LayoutInflater.from(activity).inflate(LayoutIds.dialog_simple, null);
    try {
      AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
      dlgAlert.setView(view);
      dlgAlert.setPositiveButton(ResourceIds.acknowledge, null);
      AlertDialog dialog = dlgAlert.create();
      showSafely(dialog);
      tintButtons(dialog, activity);
    } catch (WindowManager.BadTokenException e) {
      Logger2.INSTANCE.logError(e, "error showing dialog");
    }
  }
}

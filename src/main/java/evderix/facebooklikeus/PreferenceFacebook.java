/*
 * A dialog preference that, when its custom type attribute is facebook or twitter, asks for
 * confirmation and on the positive button opens the matching app link, falling back to a web link
 * when no app handles it. A persisted boolean records that the user confirmed; whenever it reads
 * true, showThanks disables the entry and replaces its summary. init chooses the icon, mode and
 * dialog settings, onCreateDialogView builds the dialog body from them, and onBindView shows the
 * icon in the row's widget frame.
 */
package evderix.facebooklikeus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.DialogPreference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PreferenceFacebook extends DialogPreference {

    private Context appContext;
    /**
     * Drawn in the dialog and in the row; a value set here before init makes init skip its main
     * setup.
     */
    Drawable icon = null;

    /**
     * At most one of these flags is set, chosen by the type attribute; with neither set,
     * confirming only records the flag.
     */
    private boolean facebookMode = false;
    private boolean twitterMode = false;

    private final String facebookPageUrl = "fb://page/100000000000000";
    private final String facebookWebUrl = "http://www.facebook.com/pages/ExampleApps/100000000000000";

    private final String twitterAppUrl = "twitter://user?screen_name=exampleapps";
    private final String twitterFollowUrl = "twitter://follow?user_id=100000000";
    private final String twitterWebUrl = "http://twitter.com/exampleapps";

    public PreferenceFacebook(final Context context) {
        super(context, null);

        init(context, null);
    }

    public PreferenceFacebook(final Context context, final int defaultIcon) {
        super(context, null);

        icon = context.getResources().getDrawable(defaultIcon);

        init(context, null);
    }

    public PreferenceFacebook(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public PreferenceFacebook(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // Kept as the application context so the link intents in onDialogClosed can start without
        // an activity, which is why they carry FLAG_ACTIVITY_NEW_TASK.
        appContext = context.getApplicationContext();

        setPersistent(true);

        // A null summary becomes empty so the SpannableString below has text to wrap; an empty
        // summary just gets a zero-length span.
        if (getSummary() == null) {
            setSummary("");
        }

        final SpannableString spannableSummary = new SpannableString(getSummary());
        spannableSummary.setSpan(new ForegroundColorSpan(Color.rgb(0, 208, 255)), 0, spannableSummary.length(), 0);
        setSummary(spannableSummary);

        // Everything in this block runs only when no icon was passed in, so the icon-id
        // constructor leaves both modes off, the dialog icon unset and dialogLayout at 0.
        if (icon == null) {
            // The android icon attribute wins, with the default drawable used if its value is not
            // a resource reference.
            if ((attrs != null) && (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "icon") != null)) {
                icon = context.getResources().getDrawable(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "icon", DrawableIds.defaultIcon)); // icon dri xml, ini setting default klo ga diset
            } else {
                try {
                    // Otherwise another installed package's app icon is borrowed, and the default
                    // drawable is used if that package is absent.
                    icon = context.getPackageManager().getApplicationIcon("com.android.vending");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    icon = context.getResources().getDrawable(DrawableIds.defaultIcon);
                }
            }

            // retrieving custom icon setting???
            if ((attrs != null) && "facebook".equalsIgnoreCase(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "type"))) {
                facebookMode = true;
                icon = context.getResources().getDrawable(DrawableIds.facebookIcon);
                setPositiveButtonText("Like This");
            } else if ((attrs != null) && "twitter".equalsIgnoreCase(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "type"))) {
                twitterMode = true;
                icon = context.getResources().getDrawable(DrawableIds.twitterIcon); // klo ga set (ato ga punya atribute?) default diset di atas
                setPositiveButtonText("Follow Us");
            }

            // Reads the stored confirmation, false when nothing is stored, so an entry confirmed
            // earlier starts disabled.
            liked = getPersistedBoolean(false);

            setDialogIcon(icon);
            dialogLayout = LayoutIds.dialogLayout;
            messageViewId = ViewIds.dialogMessageView;
            dialogMessage = attrs != null ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage") : null;

            if (liked) {
                showThanks();
            }
        }
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        final ImageView iv = new ImageView(getContext());
        final LinearLayout layout = (LinearLayout) view.findViewById(android.R.id.widget_frame);

        if (layout != null) {
            final int childCount = layout.getChildCount();

            if (childCount > 0) {
                // Old children are cleared first because a new ImageView is made on every bind;
                // without this, repeated binds would stack icons.
                layout.removeViews(0, childCount);
            }

            layout.addView(iv);
            layout.setVisibility(View.VISIBLE);
            iv.setBackgroundDrawable(icon);

            liked = getPersistedBoolean(false);

            if (liked) {
                showThanks();
            }
        }
    }

    private void showThanks() {
        // Once shown, the row stays disabled and the dialog cannot be opened again; nothing here
        // re-enables it.
        setEnabled(false);
        setSummary("Thanks");
    }

    @Override
    protected void onClick() {
        super.onClick();		
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        super.onClick(dialog, which);

        // This runs before the dialog closes, so on the positive button the flag is stored here
        // and again in onDialogClosed; other buttons leave it unchanged.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            liked = true;
            persistBoolean(liked);

            showThanks();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            liked = false;
            persistBoolean(liked);
        }
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);

        // A stored value of another type lands in the catch and counts as not confirmed;
        // defaultValue is only handed to super, so a fresh entry starts unconfirmed.
        if (restoreValue) {
            try {
                liked = shouldPersist() ? getPersistedBoolean(liked) : false;
            } catch (final Exception e) {
                liked = false;
            }

            if (liked) {
                showThanks();
            }
        } else {
            liked = false;
        }
    }

    private boolean liked = false;
    private int dialogLayout;
    private int messageViewId;
    private String dialogMessage;
    private TextView messageView;

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        // Only a positive result runs super and the launch logic; dismissing or cancelling changes
        // nothing here.
        if (positiveResult) {
            super.onDialogClosed(positiveResult);

            if (facebookMode) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPageUrl)); // Notice that we need "fb://" instead of usual "http://"

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The same intent object, flags included, is reused for the web retry.
                try {
                    appContext.startActivity(intent);
                } catch (final ActivityNotFoundException e) { // klo ga ada FB di HP
                    intent.setData(Uri.parse(facebookWebUrl)); // bukain di browser aja

                    try {
                        appContext.startActivity(intent);
                    } catch (final ActivityNotFoundException e2) {} // ga bisa di browser ya klo gitu, ga usa bs like
                }
            } else if (twitterMode) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterAppUrl));

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                boolean installedTwitter = false;

                try {
                    // If the profile link opens an app, a second launch follows with the follow
                    // link; otherwise the web profile is opened, and any further failure is
                    // ignored.
                    appContext.startActivity(intent);
                    intent.setData(Uri.parse(twitterFollowUrl));
                    installedTwitter = true;
                } catch (final ActivityNotFoundException e) {}

                if (installedTwitter) {
                    intent.setData(Uri.parse(twitterFollowUrl));

                    try {
                        appContext.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {}
                } else {
                    intent.setData(Uri.parse(twitterWebUrl));

                    try {
                        appContext.startActivity(intent);
                    } catch (final ActivityNotFoundException e) {}
                }
            }

            // The flag is set even when no launch succeeded; it is stored only if this preference
            // persists.
            liked = true;

            if (shouldPersist()) {
                persistBoolean(liked);
            }
        }
    }

    @Override
    protected View onCreateDialogView() {
        View view = null;

        // A null view makes DialogPreference show its plain dialog message instead of a custom
        // body.
        if (dialogLayout == 0) {
            view = null;
        } else {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(dialogLayout, null);

            // The inflated layout must contain a TextView with this id, or setText fails on null.
            messageView = (TextView) view.findViewById(ViewIds.dialogMessageView);
            messageView.setText(dialogMessage);
        }

        return view;
    }

    @Override
    public int getDialogLayoutResource() {
        return dialogLayout;
    }

    @Override
    public Drawable getDialogIcon() {
        // The base icon is fetched and discarded; callers always get this class's own icon field.
        super.getDialogIcon();

        return icon;
    }
}

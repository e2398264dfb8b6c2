/*
 * Builds a themed dialog from an inflated layout. A Builder collects a title, an icon, a message
 * or a custom content view, and up to two labeled buttons with listeners. create() inflates the
 * layout, fills each part, hides any button whose text is null, and wires click handlers that pass
 * the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the caller's listener. Setters return the
 * builder so calls can chain, and each create() call yields a new dialog.
 */
package com.zalveno.tvui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.tvui.widget.FocusLinearLayout;

/**
 * 对话框
 * 
 */
public final class CustomDialog extends Dialog
{
    /**
     * The theme is a style resource id; create always passes AppResources.Styles.dialog, so every
     * dialog built through the Builder uses that style.
     */
    public CustomDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * Every field starts null, and each setter overwrites the previous value, so the last call
     * before create wins.
     */
    public static final class Builder
    {
        private Context context;

        private String title;

        private String message;

        private View contentView;

        private Drawable icon;

        private String positiveText;

        private String negativeText;

        private DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener negativeListener;

        /**
         * The context supplies both the layout inflater and the dialog's own context in create, so
         * a null context fails there.
         */
        public Builder(Context context)
        {
            this.context = context;
        }

        public final Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public final Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public final Builder setIcon(Drawable icon)
        {
            this.icon = icon;
            return this;
        }

        /**
         * Shown in place of the message when no message is set.
         */
        public final Builder setContentView(View contentView)
        {
            this.contentView = contentView;
            return this;
        }

        /**
         * A null text hides the button in create even if a listener is given; a non-null text with
         * a null listener shows a button that does nothing when clicked.
         */
        public final Builder setPositiveButton(String positiveText,
                DialogInterface.OnClickListener positiveListener)
        {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * Same rules as the positive button, applied to the negative one.
         */
        public final Builder setNegativeButton(String negativeText,
                DialogInterface.OnClickListener negativeListener)
        {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        public final CustomDialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This dialog's buttons keep the listeners set so far, whatever the builder is set to
            // later.
            final DialogInterface.OnClickListener positiveListener = this.positiveListener;
            final DialogInterface.OnClickListener negativeListener = this.negativeListener;
            // Declared final so the anonymous click handlers below can capture it and pass it to
            // the listeners.
            final CustomDialog dialog = new CustomDialog(context,
                    AppResources.Styles.dialog);
            // Inflated without a parent, so the root's own layout params are dropped;
            // addContentView supplies full width and wrapped height instead.
            View layout = inflater.inflate(AppResources.Layouts.dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(AppResources.Ids.title)).setText(title);
            // The title above is set unconditionally, so a null title leaves the view empty; the
            // icon is applied only when given, otherwise the layout's own image stays.
            if (icon != null)
            {
                ((ImageView) layout.findViewById(AppResources.Ids.icon))
                        .setImageDrawable(icon);
            }
            // The focus layout gets its highlight drawable and has highlight and focus movement
            // enabled before the buttons inside it are configured.
            FocusLinearLayout view = layout.findViewById(AppResources.Ids.focusLayout);
            view.setFocusHighlightResource(AppResources.Drawables.focusHighlight);
            view.enableFocusHighlight();
            view.enableFocusMove();
            if (positiveText != null)
            {
                ((Button) layout.findViewById(AppResources.Ids.positiveButton))
                        .setText(positiveText);
                // With no listener the button gets no click handler at all.
                if (positiveListener != null)
                {
                    ((Button) layout.findViewById(AppResources.Ids.positiveButton))
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Clicking does not dismiss the dialog; the listener receives
                                    // the dialog and has to dismiss it itself if needed.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            }
            else
            {
                // GONE rather than INVISIBLE, so the hidden button takes no layout space.
                layout.findViewById(AppResources.Ids.positiveButton).setVisibility(
                        View.GONE);
            }
            if (negativeText != null)
            {
                ((Button) layout.findViewById(AppResources.Ids.negativeButton))
                        .setText(negativeText);
                // Same wiring as the positive button, reporting BUTTON_NEGATIVE instead.
                if (negativeListener != null)
                {
                    ((Button) layout.findViewById(AppResources.Ids.negativeButton))
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    negativeListener
                                            .onClick(dialog,
                                                    DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }
            else
            {
                layout.findViewById(AppResources.Ids.negativeButton)
                        .setVisibility(View.GONE);
            }
            // set the content message
            if (message != null)
            {
                ((TextView) layout.findViewById(AppResources.Ids.message))
                        .setText(message);
            }
            else if (contentView != null)
            {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(AppResources.Ids.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(AppResources.Ids.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Runs after every part is filled in; when both message and content view are null, the
            // content area is left as inflated.
            dialog.setContentView(layout);
            // The dialog is returned without being shown, so the caller must call show().
            return dialog;
        }
    }

}

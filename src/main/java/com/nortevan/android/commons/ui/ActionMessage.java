package com.nortevan.android.commons.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevan.android.commons.R;

import java.util.HashMap;

/**
 * Class displaying an icon, a text and an action text. A common use can be displaying a "No internet connection" message and
 * offering users to retry. For custom messages use the setters to display specifics.
 *
 */
public class ActionMessage extends LinearLayout {
    public static final String TAG = ActionMessage.class.getSimpleName();

    /**
     * Map of ordinal message types (as set in xml) to their enum representation.
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, MessageType> sMessageTypeMapper = new HashMap<Integer, MessageType>() {
        {
            // Each key equals the enum constant's ordinal(), so the integer read from XML and the
            // value from MessageType.CUSTOM.ordinal() both select the right constant; adding a
            // constant means adding its key here in the same order.
            put(0, MessageType.CUSTOM);
            put(1, MessageType.OFFLINE);
            put(2, MessageType.NO_OFFERS);
            put(3, MessageType.NO_COMMERCES);
            put(4, MessageType.NO_OFFERS_WITH_NO_COMMERCES);
        }
    };

    // UI references
    private TextView mActionText;
    private TextView mText;
    private ImageView mImage;
    private Listener mListener;

    private MessageType mMessageType;

    public ActionMessage(Context context) {
        this(context, null);
    }

    public ActionMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * The three-argument LinearLayout constructor exists only from API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ActionMessage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Sets drawable icon
     *
     * @param icon
     *            - resource icon
     */
    public void setDrawable(int icon) {
        mImage.setImageResource(icon);
    }

    /**
     * Sets main text
     *
     * @param message
     *            - string to be shown
     */
    public void setText(String message) {
        mText.setText(message);
    }

    /**
     * Sets main text as string id
     *
     * @param message
     *            - resource id of string
     */
    public void setText(int message) {
        mText.setText(message);
    }

    /**
     * Sets action text
     *
     * @param message
     *            - string to be shown
     */
    public void setActionText(String message) {
        mActionText.setText(message);
    }

    /**
     * Sets action text as string id
     *
     * @param message
     *            - resource id of string
     */
    public void setActionText(int message) {
        mActionText.setText(message);
    }

    /**
     * @return type of this action message
     */
    public MessageType getMessageType() {
        return mMessageType;
    }

    /**
     * Sets listener on view - a click throws if no listener is provided
     *
     * @param l
     *            - listener which contains handling method for clicking on this action message
     */
    public void setOnClickListener(Listener l) {
        // This overload only stores the callback; the View click handler registered in init reads
        // it at click time. Passing null, or never calling this, makes every click throw.
        mListener = l;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // message ui
        setOrientation(LinearLayout.VERTICAL);
        // make the whole layout clickable
        setClickable(true);

        // inflating
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout to this view; assignUI and all setters depend on it having run
        // first.
        inflater.inflate(R.layout.actionmessage_layout, this, true);

        // assign ui references
        assignUI();

        // handle click
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Listener field is read when the click happens, so setting or replacing it
                // after construction takes effect on the next click.
                if (mListener == null)
                    throw new IllegalArgumentException("Listener not defined");

                mListener.onClickListener(mMessageType);
            }
        });

        // xml custom attrs
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionMessage, defStyle, 0);

        // msg type
        final int messageTypeOrdinal = a.getInt(R.styleable.ActionMessage_amMessageType, MessageType.CUSTOM.ordinal());
        // Attribute index 2 holds the message type; when it is absent the default is CUSTOM's
        // ordinal, 0.
        mMessageType = sMessageTypeMapper.get(messageTypeOrdinal);

        /**
         * Custom xml definition has to be defined by user. At least one of the custom attributes has to be set.
         */
        final boolean isCustomMessageType = mMessageType.equals(MessageType.CUSTOM);
        // CUSTOM takes its content from the XML attributes; the other types use their enum
        // resources.
        if (isCustomMessageType) {
            final Drawable imageDrawable = a.getDrawable(R.styleable.ActionMessage_amImage);
            final CharSequence textResource = a.getText(R.styleable.ActionMessage_amText);
            final CharSequence actionTextResource = a.getText(R.styleable.ActionMessage_amActionText);
            // One set attribute is enough: the check fails only when icon, text
            // and action text are all missing. Missing ones are still applied below as null,
            // leaving that part empty.
            final boolean isAnyCustomAttrSet = imageDrawable != null || textResource != null || actionTextResource != null;
            if (!isAnyCustomAttrSet)
                throw new IllegalArgumentException(
                        "When using ActionMessage with messageType=\"custom\" it has to implement all custom attributes!");

            mImage.setImageDrawable(imageDrawable);
            mText.setText(textResource);
            mActionText.setText(actionTextResource);

        } else {
            mImage.setImageResource(mMessageType.getImageResource());
            mText.setText(mMessageType.getTextResource());
            mActionText.setText(mMessageType.getActionTextResource());
        }

        // Done after the last read from the array, which must not be used after recycling.
        a.recycle();

    }

    /**
     * Assigns UI references from the inflated layout
     */
    private void assignUI() {
        mText = (TextView) findViewById(R.id.text);
        mActionText = (TextView) findViewById(R.id.action_text);
        mImage = (ImageView) findViewById(R.id.image);
    }

    public enum MessageType {
        /**
         * CUSTOM carries 0 for every resource because its content comes from XML or the public
         * setters, never from these getters. The first argument is not stored; sMessageTypeMapper
         * supplies the XML mapping.
         */
        CUSTOM(0, 0, 0, 0), OFFLINE(1, R.drawable.siv__ic_big_all_grey, R.string.actionmessage_offline, R.string.actionmessage_retry), NO_OFFERS(
                2, R.drawable.siv__ic_big_all_grey, R.string.actionmessage_no_offer, R.string.actionmessage_create_offer), NO_COMMERCES(3,
                R.drawable.siv__ic_big_all_grey, R.string.actionmessage_no_commerce, R.string.actionmessage_create_commerce), NO_OFFERS_WITH_NO_COMMERCES(
                4, R.drawable.siv__ic_big_all_grey, R.string.actionmessage_no_offer_with_no_commerce, R.string.actionmessage_create_commerce);

        private int mImageResource;
        private int mTextResource;
        private int mActionTextResource;

        MessageType(int attrPosition, int imageResource, int textResource, int actionTextResource) {
            this.mImageResource = imageResource;
            this.mTextResource = textResource;
            this.mActionTextResource = actionTextResource;
        }

        public int getImageResource() {
            return mImageResource;
        }

        public int getTextResource() {
            return mTextResource;
        }

        public int getActionTextResource() {
            return mActionTextResource;
        }
    }

    /**
     * Receives the message type fixed at construction, so one handler can tell, for example, a
     * retry apart from a create action.
     */
    public interface Listener {
        public void onClickListener(MessageType messageType);
    }
}

/*
 * Lays out offer cards in a grid of two or three rows inside a RelativeLayout that grows to the
 * right. addCard gives each card a fresh id and a width chosen at random. It places the card right
 * of the last card in its row and below the last card of the row above. addRow then records the
 * card as its row's last card and moves the row cursor on. The row count comes from resources, and
 * clearView empties the container and sets the cursor back to the first row.
 */
package com.nortevan.android.apps.nortevan.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nortevan.android.apps.nortevan.R;

import java.util.Random;

public class CardsCanvas extends LinearLayout{

    /**
     * This id is static, so values keep rising across every canvas in the process, and each card
     * takes the next one before it is placed.
     */
    private static int mId = 100022;
    private Context mContext;
    private RelativeLayout mCardsContainer;
    private Card mFirstRow;
    private Card mSecondRow;
    private Card mThirdRow;
    private int[] mWidths;

    /**
     * Row the next card goes into: 0, 1 or 2.
     */
    private int mCurrentRow = 0;
    private int mRowsNumber;
    private boolean mEmpty = true;
    private ArrowHorizontalScrollView mArrowHorizontalScrollView;
    
    public CardsCanvas(Context context) {
        super(context);
        init(context);
    }

    public CardsCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        inflate(mContext, R.layout.layout_cards_canvas, this);
        setBackgroundColor(getResources().getColor(R.color.background_grey));

        mCardsContainer = (RelativeLayout) findViewById(R.id.cards_container);
        mRowsNumber = mContext.getResources().getInteger(R.integer.rows);
        mWidths = mContext.getResources().getIntArray(R.array.cards_width);
        
        
        // Use the alternate hint animation on devices without a hardware menu key
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (!ViewConfiguration.get(mContext).hasPermanentMenuKey()) {
				ImageView keepXploring = (ImageView) findViewById(R.id.keep_xploring);
				keepXploring.setImageResource(R.drawable.animation2);
			}
		}
    }

    /**
     * Stores the card as the latest card of the current row, then moves the cursor from 0 to 1 to
     * 2 and back to 0.
     */
    private void addRow(Card card){
        switch (mCurrentRow){
            case 0:
                mFirstRow = card;
                break;
            case 1:
                mSecondRow = card;
                break;
            case 2:
                mThirdRow = card;
                break;
        }

        if (mCurrentRow==2){
            mCurrentRow = 0;
        }else{
            mCurrentRow++;
        }
    }

    public void clearView(){
        mCardsContainer.removeAllViews();
        mCurrentRow = 0;
    }

    public void addCard(Card card, int width, int height){

        mEmpty = false;
        mId++;
        card.setId(mId);
        Random generator = new Random();
        // nextInt(3) picks index 0, 1 or 2, so only the first three widths are used and the array
        // needs at least three entries.
        int cardWidth = mWidths[generator.nextInt(3)];

        if (mCurrentRow==0 && mFirstRow==null){

            // Each card is height minus 2*BORDER tall, so with BORDER margins above and below it
            // fills its row slot exactly. A 300 px slot gives a 296 px card.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cardWidth, height-2*Card.BORDER);
            param.setMargins(Card.BORDER, Card.BORDER, Card.BORDER, Card.BORDER);
            card.setLayoutParams(param);
        }
        else if (mCurrentRow==0 && mFirstRow!=null) {

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cardWidth, height-2*Card.BORDER);
            param.setMargins(Card.BORDER, Card.BORDER, Card.BORDER, Card.BORDER);
            // RIGHT_OF anchors this card to the previous first-row card by id, which is why every
            // card needs a unique id.
            param.addRule(RelativeLayout.RIGHT_OF, mFirstRow.getId());
            card.setLayoutParams(param);
            mFirstRow = card;
        }

        else if (mCurrentRow==1){
            if (mSecondRow==null){
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cardWidth, height-2*Card.BORDER);
                param.setMargins(Card.BORDER, Card.BORDER, Card.BORDER, Card.BORDER);
                param.addRule(RelativeLayout.BELOW, mFirstRow.getId());
                card.setLayoutParams(param);
            }else {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cardWidth, height-2*Card.BORDER);
                param.setMargins(Card.BORDER, Card.BORDER, Card.BORDER, Card.BORDER);
                param.addRule(RelativeLayout.RIGHT_OF, mSecondRow.getId());
                param.addRule(RelativeLayout.BELOW, mFirstRow.getId());
                card.setLayoutParams(param);
            }
            // With two rows the cursor is set to 2 here, so addRow wraps it back to 0 and the next
            // card starts a new column. addRow also stores this card as the third-row card, but
            // the third-row branch is never reached with two rows.
            if (mRowsNumber==2){
                mCurrentRow = 2;
            }
            mSecondRow = card;
        }
        else if (mCurrentRow==2){
            if (mThirdRow==null){
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cardWidth, height-2*Card.BORDER);
                param.setMargins(Card.BORDER, Card.BORDER, Card.BORDER, Card.BORDER);
                // The first third-row card sits below the latest second-row card. Because cards
                // are placed column by column, that is the card added just before it.
                param.addRule(RelativeLayout.BELOW, mSecondRow.getId());
                card.setLayoutParams(param);
            }else{
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cardWidth, height-2*Card.BORDER);
                param.setMargins(Card.BORDER, Card.BORDER, Card.BORDER, Card.BORDER);
                param.addRule(RelativeLayout.RIGHT_OF, mThirdRow.getId());
                param.addRule(RelativeLayout.BELOW, mSecondRow.getId());
                card.setLayoutParams(param);
            }
            mThirdRow = card;
        }
        addRow(card);
        mCardsContainer.addView(card);
    }

    public boolean isEmpty(){
    	return mCardsContainer.getChildCount() == 0;
    }
    
    public RelativeLayout getCardContainer() {
    	return mCardsContainer;
	}
}

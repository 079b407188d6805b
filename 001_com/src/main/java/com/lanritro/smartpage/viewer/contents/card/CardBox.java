package com.lanritro.smartpage.viewer.contents.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.common.ViewerConstants;
import com.lanritro.smartpage.viewer.contents.card.body.TitleCard;

import java.util.ArrayList;

/**
 * <p><b>카드박스</b></p>
 * 스마트페이지 뷰 카드의 부모 컨테이너<br>
 */
public class CardBox  {
    /** bold processing text size */
    private final int BOLD_TEXT_SIZE = R.dimen.dp13;
    
    /** 카드 리스트 */
    private ArrayList<Card> cardList;
    
    /** context */
    protected Context mContext;
    
    /** view 생성 여부 */
    protected boolean mIsViewCreated;

    /**
     * <p>생성자.</p>
     *
     * @param context
     */
    public CardBox(Context context) {
        mContext = context;
        cardList = new ArrayList<>();
    }

    /**
     * <p>카드 추가.</p>
     *
     * @param card 카드
     */
    public void addCard(Card card) {
        cardList.add(card);
    }

    /**
     * <p>카드를 반환한다.</p>
     *
     * @param index 카드 인덱스
     * @return 카드
     */
    public Card getCard(int index) {
        return cardList.get(index);
    }

    /**
     * <p>카드 리스트를 반환한다.</p>
     *
     * @return 카드 리스트
     */
    public ArrayList<Card> getCardList() {
        // Returns the live list, so changes made through it change this box.
        return cardList;
    }

    /**
     * <p>타이틀 카드 생성.</p>
     *
     * @param itemTitle
     * @param logTitle
     */
    public void setTitleCard(String itemTitle , String logTitle) {
        TitleCard titleCard = new TitleCard(mContext);
        titleCard.setTitle(itemTitle , logTitle);
        // Type 100 falls outside the types getSizeByType handles, so any size lookup for it gives
        // (0, 0).
        titleCard.setCardType(ViewerConstants.CARD_TITLE_TYPE);
        // Appended at the current end, so the title's position depends on call order relative to
        // addCard.
        cardList.add(titleCard);
    }

    /**
     * <p>이미지 갱신.</p>
     * 자식 뷰의 태그가 SimpleActionListener인 경우 해당 액션을 실행한다.
     * @param parent 상위 뷰그룹
     */
    protected void refreshImage(ViewGroup parent) {
        int childCount = parent.getChildCount();
        View view = null;

        // Direct children only; tags on nested views are not run.
        for (int index = 0; index < childCount; index++) {
            view = parent.getChildAt(index);

            if (view != null) {
                Object object = view.getTag();

                if (object != null) {
                    if (object instanceof SimpleActionListener) {
                        SimpleActionListener actionListener = (SimpleActionListener) object;
                        actionListener.doAction();
                    }
                }
            }
        }
    }

    /**
     * <p>release.</p>
     */
    public void release() {
        // Only empties the list. Each card's own release() is not called here.
        if (cardList != null)
            cardList.clear();
    }
    
}

package com.lanritro.smartpage.viewer.contents.card;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.model.box.news.NewsItem;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.manager.CardDummyManager;
import com.lanritro.smartpage.viewer.device.AppStoreUtils;
import com.lanritro.smartpage.viewer.device.BitmapUtils;
import com.lanritro.smartpage.viewer.device.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p><b>카드</b></p>
 * 스마트페이지 뷰 카드.<br>
 */
public abstract class Card {
    /** resource 없을때 기본 이미지 처리 */
    private final String FRESCO_INVOKE_FAILURE_IMAGE = "fresco_invoke_failure_image";
    
    /** bold processing text size */
    private final int BOLD_TEXT_SIZE = R.dimen.dp13;
    
    /** Animation */
    public final int delayImageFadeDuration = 1000;
    
    /** image corner radius */
    public final int imageCornerRadius = 10;
    
    /** Board Type */
    private String mBoxType;

    /** Board Id */
    private String mBoxId;
    
    /** Board Title */
    private String mBoxTitle;
    
    /** card type */
    protected int mCardType;

    /** 스마트페이지 operator */
    protected SmartPageView mOperator;

    /** bold processing text List */
    private List<String> mBoldTextList;
    
    /** 자기 자신 카드 */
    protected Card mCard;

    /** context */
    protected Context mContext;

    /** view 생성 여부 */
    protected boolean mIsViewCreated;

    /** image load result callback */
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onRelease(String id) {
            super.onRelease(id);
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

        }

        @Override
        public void onFailure(String id, Throwable throwable) {

        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {

            if (imageInfo == null) {
                return;
            }
            QualityInfo qualityInfo = imageInfo.getQualityInfo();
        }

    };

    /**
     * <p>생성자.</p>
     *
     * @param context 컨텍스트
     */
    public Card(Context context) {
        this.mCard = Card.this;
        this.mContext = context;
        mBoldTextList = CardDummyManager.getInstance().getBoldTextList();
        // Runs before any subclass field initializers, so initView must not rely on subclass
        // fields or on mOperator, which are still unset. mBoldTextList is assigned first so it is
        // ready here.
        initView();
    }

    /**
     * <p>Board Type을 리턴.</p>
     *
     * @return Board Type
     */
    public String getmBoxType() {
        return mBoxType;
    }

    /**
     * <p>Board Type을 셋팅.</p>
     *
     * @param mBoxType Board Type
     */
    public void setmBoxType(String mBoxType) {
        this.mBoxType = mBoxType;
    }

    /**
     * <p>Board ID을 리턴.</p>
     *
     * @return Board Id
     */
    public String getmBoxId() {
        return mBoxId;
    }

    /**
     * <p>Board ID을 셋팅.</p>
     *
     * @param mBoxId Board ID
     */
    public void setmBoxId(String mBoxId) {
        this.mBoxId = mBoxId;
    }

    /**
     * <p>Board Title을 리턴.</p>
     *
     * @return Board Title
     */
    public String getmBoxTitle() {
        return mBoxTitle;
    }

    /**
     * <p>Board Title을 셋팅.</p>
     *
     * @param mBoxTitle Board Title
     */
    public void setmBoxTitle(String mBoxTitle) {
        this.mBoxTitle = mBoxTitle;
    }
    
    /**
     * <p>로그 전송.</p>
     *
     * @param newsItem 뉴스 아이템
     * @param render_type 타입
     * @param contents_name 박스 이름
     */
    // 뉴스에 대한 log
    public void sendNewsLogEvent (final NewsItem newsItem, final String render_type , final String contents_name) {
        // Without an operator the event is dropped silently. newsItem must not be null once an
        // operator is set.
        if(mOperator != null) {
            Map<String, Object> logData = new HashMap<String, Object>();
            
            // Epoch milliseconds taken when the log is sent, not when the item was shown.
            logData.put("access_time", System.currentTimeMillis());
            logData.put("type", render_type);
            logData.put("box_name", contents_name);
            logData.put("news_title", newsItem.getmText());
            logData.put("category1", newsItem.getmType());
            logData.put("category2", newsItem.getmCategory());
            logData.put("category3", newsItem.getmSubcategory());
            logData.put("tags", newsItem.getmTagList());

            mOperator.sendLogEvent("smartpage_news", logData);
        }
    }

    /**
     * <p>로그 전송.</p>
     *
     * @param item 콘텐츠 아이템
     */
    // 콘텐츠에 대한 log
    public void sendContentsLogEvent (ContentsTemplateItem item) {
        if(mOperator != null) {
            Map<String, Object> logData = new HashMap<String, Object>();
            logData.put("access_time", System.currentTimeMillis());
            // Box type, id and title stay null unless their setters ran before this call.
            logData.put("type", getmBoxType());
            logData.put("box_id", getmBoxId());
            logData.put("box_name", getmBoxTitle());
            logData.put("contents_id", item.getId());
            logData.put("contents_name", item.getTitle());
            logData.put("category", item.getCategory());
            logData.put("contents_type", item.getType());
            logData.put("tags", item.getTagList());
            mOperator.sendLogEvent("smartpage_contents", logData);
        }
    }

    /**
     * <p>로그 전송.</p>
     * 박스 정보만 전송한다.
     */
    public void sendExtraContentsLogEvent () {
        // Uses the same event name as sendContentsLogEvent but carries only the box keys, with no
        // content keys.
        if(mOperator != null) {
            Map<String, Object> logData = new HashMap<String, Object>();
            logData.put("access_time", System.currentTimeMillis());
            logData.put("type", getmBoxType());
            logData.put("box_id", getmBoxId());
            logData.put("box_name", getmBoxTitle());
            mOperator.sendLogEvent("smartpage_contents", logData);
        }
    }

    /**
     * <p>이미지 갱신.</p>
     * 자식 뷰의 태그가 SimpleActionListener인 경우 해당 액션을 실행한다.
     * @param parent 상위 뷰그룹
     */
    protected void refreshImage(ViewGroup parent) {
        // Visits direct children only; listeners tagged on deeper descendants are not run.
        int childCount = parent.getChildCount();
        View view = null;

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
     * <p>박스 카드 뷰.</p>
     *
     * @return 카드 뷰
     */
    public abstract View getView();

    /**
     * <p>View 셋팅.</p>
     */
    public abstract void setView();

    /**
     * <p>Card Type 셋.</p>
     *
     * @param type 카드 타입
     */
    public void setCardType(int type) {
        mCardType = type;
    }

    /**
     * <p>Card Type 리턴.</p>
     *
     * @return 카드 타입
     */
    public int getCardType() {
        return mCardType;
    }

    /**
     * <p>이미지를 프레스코로 설정.</p>
     *
     * @param imageView ImageView
     * @param url Image URL
     * @param type 컨텐츠 타입
     */
    protected void setImageFresco(final SimpleDraweeView imageView, final String url, final int type){
        // The layout size is applied at once, and only the image request waits for the delay.
        changeViewSize(imageView, type, false);
        final Point size = getSizeByType(type, false);

        if (url != null) {
            // The load starts 500 ms later on the next animation frame. setOldController lets
            // Fresco reuse the view's current controller. A null url leaves the view as it is.
            ViewCompat.postOnAnimationDelayed(imageView, new Runnable() {
                @Override
                public void run() {
                    // The decode is resized to the layout size from getSizeByType. For a type
                    // other than 0, 1, 2 or 4 that size is 0 by 0.
                    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(new ResizeOptions(size.x, size.y));
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                                                                 setOldController(imageView.getController()).
                                                                 setControllerListener(controllerListener).
                                                                 setImageRequest(builder.build()).
                                                                 build();
                    imageView.setController(controller);

                }
            }, 500);
        }
    }

    /**
     * <p>이미지를 프레스코로 설정.</p>
     *
     * @param imageView ImageView
     * @param url Image URL
     * @param type 컨텐츠 타입
     * @param delay 지연 시간(ms)
     */
    protected void setImageFresco(final SimpleDraweeView imageView, final String url, final int type, int delay){
        // Same as the overload above, with a delay in milliseconds chosen by the caller.
        changeViewSize(imageView, type, false);
        final Point size = getSizeByType(type, false);

        if (url != null) {
            ViewCompat.postOnAnimationDelayed(imageView, new Runnable() {
                @Override
                public void run() {
                    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(new ResizeOptions(size.x, size.y));
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                            setOldController(imageView.getController()).
                            setControllerListener(controllerListener).
                            setImageRequest(builder.build()).
                            build();
                    imageView.setController(controller);

                }
            }, delay);
        }
    }

    /**
     * <p>Bold Text 처리.</p>
     *
     * @param text Bold로 처리될 글자
     * @return Spannable Bold 처리 Spannable
     */
    protected Spannable applyBold(String text) {
        // Null or empty text returns null rather than an empty Spannable, so callers must handle
        // null.
        if (!Utils.isEmptyString(text)) {
            return Utils.applyBoldInSpecificWord(mContext, text, mBoldTextList, BOLD_TEXT_SIZE);
        } else {
            return null;
        }
    }

    /**
     * <p>release.</p>
     */
    public void release() {
    }

    /**
     *
     * <p>View의 사이즈를 셋팅한다.</p>
     *
     * @param view ImageView
     * @param type Card type
     * @param isMaskImg
     */
    public void changeViewSize(ImageView view, int type, boolean isMaskImg) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The view's parent must be a RelativeLayout; any other LayoutParams type throws
        // ClassCastException here.
        RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams)params;
        rl_params.width = getSizeByType(type, isMaskImg).x;

        // Mask images get only a width and keep the height from their layout.
        if (!isMaskImg)
            rl_params.height = getSizeByType(type, isMaskImg).y;

        view.setLayoutParams(rl_params);
    }

    /**
     * <p>Image Type별 Image Size를 반환한다.</p>
     *
     * @param TYPE ImageType
     * @param isMaskImg
     * @return Point Image Size
     */
    public Point getSizeByType(int TYPE , boolean isMaskImg) {
        Point size = new Point();

        // Types 0, 1 and 2 use the BitmapUtils 1x1, 2x1 and 3x1 sizes. In mask mode y stays 0. Any
        // other type except 4 returns (0, 0).
        switch(TYPE){
            case 0:
                size.x = (int)BitmapUtils.imageSize1x1.getWidth();

                if (!isMaskImg)
                    size.y = (int)BitmapUtils.imageSize1x1.getHeight();

                break;

            case 1:
                size.x = (int)BitmapUtils.imageSize2x1.getWidth();

                if (!isMaskImg)
                    size.y = (int)BitmapUtils.imageSize2x1.getHeight();

                break;

            case 2:
                size.x = (int)BitmapUtils.imageSize3x1.getWidth();

                if (!isMaskImg)
                    size.y = (int)BitmapUtils.imageSize3x1.getHeight();

                break;

            case 4: {
                // Type 4 is a dp20 square in pixels whether or not isMaskImg is set.
                size.x = Utils.getPxFromDp(mContext, R.dimen.dp20);
                size.y = size.x;
            }
            break;
            default:
                break;
        }

        return size;
    }

    /**
     * <p>마스크 이미지 설정.</p>
     *
     * @param imageView Target ImageView
     * @param type  Card Type
     */
    protected void setMaskImage(ImageView imageView, int type) {
        changeViewSize(imageView, type, true);
        // The plain ImageView gets its mask drawable here. The Drawee overload below only resizes
        // and relies on the placeholder set in settingFrescoImageView.
        imageView.setImageResource(R.drawable.mask_th);
    }

    /**
     * <p>마스크 이미지 설정.</p>
     *
     * @param imageView Target ImageView
     * @param type  Card Type
     */
    protected void setMaskImage(SimpleDraweeView imageView, int type) {
        changeViewSize(imageView, type, true);
    }

    /**
     * <p>URL, storeType을 반환한다.</p>
     *
     * @param item 컨텐츠 아이템
     * @return URL, storeType array
     */
    public String[] getUrlAndStoreType (ContentsTemplateItem item) {
        // Both entries may stay null. A non-app item fills only index 0, and an exception leaves
        // whatever was set before it.
        String result[] = new String[2];

        try {
            // Matches "y" in any case. A null getIsApp() or external link throws, is caught, and
            // yields {null, null}.
            if (item.getIsApp().toLowerCase().equals("y")) {
                // ContentsURL과 OnestorePID 모두 있는 경우
                if (!Utils.isEmptyString(item.getExternalLink().getContentsURL()) && !Utils.isEmptyString(item.getExternalLink().getOneStorePID())) {
                    // 앱스토어 타입이 1인 경우 원스토어 PID, 그 외에는 contentsURL 사용
                    if (AppStoreUtils.queryAppStoreType(mContext) == 1) {
                        result[0] = new String(item.getExternalLink().getOneStorePID());
                        // Index 1 tells the caller how to read index 0: "1" means a one store PID,
                        // "0" means a contents URL.
                        result[1] = String.valueOf(1);
                    } else {
                        result[0] = new String(item.getExternalLink().getContentsURL());
                        result[1] = String.valueOf(0);
                    }
                } else if (!Utils.isEmptyString(item.getExternalLink().getContentsURL())) { // contentsURL만 있는 경우
                    result[0] = new String(item.getExternalLink().getContentsURL());
                    result[1] = String.valueOf(0);
                } else if (!Utils.isEmptyString(item.getExternalLink().getOneStorePID())) {// onestorePID만 있는 경우
                    result[0] = new String(item.getExternalLink().getOneStorePID());
                    result[1] = String.valueOf(1);
                } else {
                    // 둘 다 빈 값인 경우
                    result[0] = new String(item.getExternalLink().getContentsURL());
                    result[1] = String.valueOf(0);
                }
            } else {
                result[0] = new String(item.getExternalLink().getContentsURL());
            }
        } catch (Exception e) {
        }

        return result;

    }

    /**
     * <p>Operator Setter.</p>
     *
     * @param operator
     */
    public void setSmartPageOperator(SmartPageView operator) {
        mOperator = operator;
    }

    /**
     * <p>Title Card 제외한 Card Data 설정</p>
     *
     * @param data Contensts Template item
     */
    public abstract void setData(Object data);

    /**
     * <p>카드 Data 갱신</p>
     */
    public abstract void refreshData();

    /**
     * <p>Title 설정</p>
     *
     * @param title 타이틀
     */
    public abstract void setTitle(String title);

    /**
     * <p>View 초기화</p>
     */
    protected abstract void initView();

    /**
     * <p>마지막 Card의 경우 bottom 공백 삽입</p>
     *
     * @param view target View
     */
    public void setLastCardBottomPadding(View view) {
        // mOperator must be set first. The bottom padding is replaced, not added to: dp20 in
        // pixels plus the soft key height.
        view.setPadding(view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                Utils.getPxFromDp(mContext, R.dimen.dp20) + ViewUtils.getSoftKeyHeight(mOperator.getActivity()));
    }

    /**
     * <P>ImageView에 fresco 처리 코드</P>
     * @param imageView Target imageview
     * @param maskImageView 마스크 imageview
     */
    public void settingFrescoImageView(SimpleDraweeView imageView, SimpleDraweeView maskImageView) {
        // -1 means no failure image is set.
        settingFrescoImageView(imageView, maskImageView, -1);
    }

    /**
     * <P>ImageView에 fresco 처리 코드</P>
     * @param imageView Target imageview
     * @param maskImageView 마스크 imageview
     * @param placeHolder 실패 이미지 리소스 (-1이면 설정하지 않음)
     */
    public void settingFrescoImageView(SimpleDraweeView imageView, SimpleDraweeView maskImageView, int placeHolder) {
        RoundingParams roundingParams =  new RoundingParams();
        // Fresco takes this radius in pixels, so it is 10 px at every density.
        roundingParams.setCornersRadius(imageCornerRadius);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setFadeDuration(1000)
                .setPlaceholderImage(R.drawable.ex_dummy)
                .setRoundingParams(roundingParams)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();

        // The failure image is applied after build, so it is set only when a resource is given.
        if (placeHolder != -1) {
            hierarchy.setFailureImage(placeHolder, ScalingUtils.ScaleType.CENTER_CROP);
        }

        imageView.setHierarchy(hierarchy);

        if(maskImageView != null){
            RoundingParams maskRoundingParams =  new RoundingParams();
            // Order is top-left, top-right, bottom-right, bottom-left, so only the bottom corners
            // are rounded.
            maskRoundingParams.setCornersRadii(0,0,10,10);
            GenericDraweeHierarchy maskImage = new GenericDraweeHierarchyBuilder(mContext.getResources())
                    .setRoundingParams(maskRoundingParams)
                    .setPlaceholderImage(R.drawable.mask_th).build();
            maskImageView.setHierarchy(maskImage);

        }
    }
    
    /**
     * <P>타이틀에 대한 fresco 처리 코드</P>
     * @param imageView Target imageview
     */
    public void settingFrescoTitleImageView(SimpleDraweeView imageView) {
        // Title images get a fade and center crop but no placeholder or rounding.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setFadeDuration(1000)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        imageView.setHierarchy(hierarchy);
    }
    
    /**
     * <p>URL 유효성 예외처리.</p>
     * url 데이터가 없을때 처리.
     */
    protected String checkThumbnailUrl(String url) {
        // Only null is replaced; an empty string is returned unchanged.
        if (url == null) {
            return FRESCO_INVOKE_FAILURE_IMAGE;
        }
        
        return url;
        
    }
}

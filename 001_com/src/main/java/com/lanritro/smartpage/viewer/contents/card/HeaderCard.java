package com.lanritro.smartpage.viewer.contents.card;

import android.content.Context;
import android.view.View;

import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.viewer.SmartPageView;

/**
 * <p><b>헤더카드</b></p>
 * 스마트페이지 뷰 카드<br>
 */
public abstract class HeaderCard extends Card {
    /** 스마트페이지 데이터 프레임워크 */
    protected SPDataFramework mSPDataFramework;
    
    /**
     * <p>생성자</p>
     *
     * @param context 컨텍스트
     */
    public HeaderCard(Context context) {
        // The base constructor calls initView, so mSPDataFramework is still null during initView.
        super(context);
    }

    /**
     * <p>애니메이션 시작.</p>
     */
    public abstract void animationStart();

    /**
     * <p>애니메이션 종료.</p>
     */
    public abstract void animationStop();
    
    /**
     * 
     * <p>애니메이션을 셋팅하기 위한 배경 뷰</p>
     *
     * @return 배경 뷰
     */
    public abstract View getSubContextBackgroundView();
    
    /**
     * <p>스마트페이지 뷰 operator 셋팅.</p>
     *
     * @param operator Operator
     */
    @Override
    public void setSmartPageOperator(SmartPageView operator) {
        mOperator = operator;
    }

    /**
     * <p>스마트페이지 Data Framework 셋팅</p>
     *
     * @param dataFramework Data Framework
     */
    public void setSPDataFramework(SPDataFramework dataFramework) {
        // Must be called before subclass code that reads the data framework, or that code sees
        // null.
        mSPDataFramework = dataFramework;
    }

    /**
     * title을 설정하지 않는다.
     */
    public void setTitle(String title) {
    }
    
    /**
     * Does nothing here; subclasses that need a refresh override it.
     */
    @Override
    public void refreshData() {
        
    }

}

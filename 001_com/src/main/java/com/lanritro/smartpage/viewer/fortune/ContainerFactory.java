/*
 * Builds the ContentsControl that renders a SmartPageView's contents, chosen by a ContainerType.
 * Every type, MOCK included, yields a SmartPageContents bound to the given view. type must be
 * non-null, because switching on a null enum throws NullPointerException.
 */
package com.lanritro.smartpage.viewer.fortune;

import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.contents.ContentsControl;
import com.lanritro.smartpage.viewer.contents.SmartPageContents;

/**
 * <pre>
 * 화면 출력을 위한 컨테이너는 팩토리 패턴을 이용해서 생성한다.
 * </pre> 
 */
public class ContainerFactory {

    public enum ContainerType {
        MOCK,
        REAL
    }
    
    public static ContentsControl getContainer(ContainerType type, SmartPageView pageView) {

        ContentsControl container = null;
        switch (type) {
            case REAL:
                container = new SmartPageContents(pageView);
                break;
            default:
                container = new SmartPageContents(pageView);
                break;
        }
        
        return container;
    }
}

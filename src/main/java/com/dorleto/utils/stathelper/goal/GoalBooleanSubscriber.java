/*
 * Subscriber whose onNext ignores the Boolean result of saving a goal statistic object.
 */
package com.dorleto.utils.stathelper.goal;

import com.dorleto.utils.rx.DefaultSubscriber;

// 保存目标对象的结果不需要处理
final class GoalBooleanSubscriber extends DefaultSubscriber<Boolean> {
    @Override public void onNext(Boolean aBoolean) {
    }
}

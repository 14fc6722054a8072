/*
 * Binder listener for system clipboard changes. Each change only posts message 1 to the owning
 * business's handler, so the handling runs on that handler's thread instead of the binder thread.
 */
package com.garsadex.sandbox.business.clipboard;

import android.content.IOnPrimaryClipChangedListener;

/**
 * 系统剪切板变化的监听，交给业务的 handler（消息 1）处理
 */
class PrimaryClipListenerStub extends IOnPrimaryClipChangedListener.Stub {
    final DefaultClipBusiness business;

    PrimaryClipListenerStub(DefaultClipBusiness business) {
        this.business = business;
    }

    @Override
    public void dispatchPrimaryClipChanged() {
        business.handler.sendEmptyMessage(1);
    }
}

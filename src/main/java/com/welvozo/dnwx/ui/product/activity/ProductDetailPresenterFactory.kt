/*
 * Creates a new ProductDetailPresenter on each call, wherever a presenter-producing function is
 * expected.
 */
package com.welvozo.dnwx.ui.product.activity

import com.welvozo.dnwx.ui.product.mvp.presenter.ProductDetailPresenter

internal object ProductDetailPresenterFactory : (() -> ProductDetailPresenter) {
    override fun invoke(): ProductDetailPresenter = ProductDetailPresenter()
}

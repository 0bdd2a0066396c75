package com.welletec.baselibs.base

/**
 * The base of pages shown by a ViewPager2 (BaseFragmentAdapter2). The adapter resumes only the
 * current page, so lazyLoad runs when a page is first shown.
 */
abstract class BaseFragment2 : BaseFragment()

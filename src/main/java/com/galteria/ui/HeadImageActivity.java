package com.galteria.ui;

import com.galteria.base.BaseActivity;

public class HeadImageActivity extends BaseActivity{

	@Override
	public void initView() {
		
	}

	@Override
	public void initListener() {
		
	}

}

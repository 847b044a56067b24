package com.valvavo.hp.proliant;

import android.app.Activity;

/**
 * @summary 프로그램의 모든 액티비티가 상속하는 기본 액티비티 클래스
 * */
public class BaseActivity extends Activity {
}

package com.valvavo.hp.proliant;

/**
 * @summary 프로그램에서 전역으로 사용되는 변수들을 관리하도록 상수를 정의한 클래스
 * */
public class Consts {
    /*
     * 환경 설정 관련 상수
     * */
    public static final boolean DEBUG = BuildConfig.DEBUG;
    public static final long INTRO_DELAY_MILLIS = 2000; // 인트로 화면 지연시간, 2초
    public static final long BUTTON_DELAY_MILLIS = 250; // 버튼을 두번 클릭할 경우 동작 방지시간
    public static final long UPDATE_TIMEOUT = 60 * 60 * 24; // 업데이트 타임아웃 설정, 86400초
    public static final long UPDATE_TIMEOUT_DEBUG = 60; // 디버깅용 타임아웃 1분

    public static final String _UPDATE_TIME = "_UPDATE_TIME";
    /*
     * 리스트 타입 상수
     * */
    public static final String PRODUCT_NAME_DS = "_BROCHURE";
    public static final String PRODUCT_NAME_PL = "_PRICELIST";
    public static final String PRODUCT_NAME_QS = "_QUICKSPEC";
}

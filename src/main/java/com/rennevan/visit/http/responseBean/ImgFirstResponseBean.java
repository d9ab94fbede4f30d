package com.rennevan.visit.http.responseBean;

/*
欢迎屏幕
 */
public class ImgFirstResponseBean extends NewBaseResponseBean {

}

// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: here the one platform is Android's share sheet.
package cn.sharesdk.framework;

public class Platform {
}

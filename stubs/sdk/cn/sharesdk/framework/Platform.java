// Stand-in for ShareSDK's share platform type (a share service); the app only passes it along.
package cn.sharesdk.framework;

public abstract class Platform {
}

// 替身：脚本游戏引擎（宿主程序，不在此重建）交给游戏壳实现的运行时代理接口。
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
}

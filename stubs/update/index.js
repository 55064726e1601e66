// 替身：游戏服务器上的游戏入口文件
console.log("game start");

package cn.lorvaria.util;

/**
 * 关键字飞入效果(搜索页的热词由 SearchAnimation 显示)
 */
public class KeywordsFlow {
}

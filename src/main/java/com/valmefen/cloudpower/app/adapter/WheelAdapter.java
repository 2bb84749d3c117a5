package com.valmefen.cloudpower.app.adapter;

/**
 * 滚轮适配器的接口
 */
public interface WheelAdapter {
    
    /**
     * 获得项目的数量
     * @return 项目的数量
     */
    int getItemsCount();
    
    /**
     * 根据项目的索引获取项目
     * @param index item索引
     * @return 项目
     */
    String getItem(int index);  
   
    /**
     * 获取wheel cell的最大长度
     * @return 最大长度
     */
    int getMaximumLength();
}

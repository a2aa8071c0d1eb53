package com.velvatra.common.widget.treeview.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示当前树节点直属父节点的ID<BR>
 * 例如: 若pid='0'则表示当前为root节点，例如 2的parentId为1, 表示2节点为1的子节点，例如:
 * 
 *        1               2
 *    |-------|     |-------------|
 *    1-1     1-2   2-1    2-2    2-3   
 *    
 *    上图表示：子节点的id为1-1的pid为1，而父节点的id为1, 其余同理...
 * */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TreeNodePid {

}

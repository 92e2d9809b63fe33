package io.selrerix.bike.event;

/**
 * 红包信息请求结束后抛出
 */
public class LuckyMoneyUpdatedEvent {

}

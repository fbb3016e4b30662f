package com.welleno.community.adapter;

/**
 * 申请圈子成员适配器
 */
public class CircleApplyMemberAdapter {}

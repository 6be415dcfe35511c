package com.sysavio.watchpoint.pmm.web.util;

import java.util.ArrayList;

/**
 * Custom ArrayList class for supporting indexed property create on fly if specified 
 * index does not exists
 */
public class CustomArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 751767798351008351L;
    private Class<E> clazz;

    public CustomArrayList(Class<E> clazz) {
        this.clazz = clazz;
    }

    protected void createUpto(int index) {
        try {
            for (int i = size(); i <= index; i++) {
                add(clazz.newInstance());
            }

        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public E get(int index) {
        createUpto(index);
        return super.get(index);
    }
}

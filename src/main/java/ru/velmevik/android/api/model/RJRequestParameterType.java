package ru.velmevik.android.api.model;

/**
 * Типы параметров HTTP запроса
 */
public enum RJRequestParameterType{

    /* Строка */
    STRING,

    /* Файл */
    FILE
    
}

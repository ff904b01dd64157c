package com.zenvozo.kadastr.account.interactor

import android.graphics.Bitmap

import com.zenvozo.kadastr.account.entity.AccountError
import com.zenvozo.kadastr.account.entity.AccountViewData

import java.io.File

/**
 * Протакол логики взаимодействия.
 */
interface IAccountInteractor
{
    //region temp data saving
    /// Сохранение данных клиента по таймеру. Задержка 2 секунды.
    fun accountInteractorSaveTempData(data: AccountViewData?)
    //endregion

    //region data loading
    fun accountInteractorLoadData(completion: (AccountViewData?)->Unit)
    //endregion

    //region request methods
    fun accountInteractorLogout(completion: (String?)->Unit)

    /**
     * Сохранение новых данных профиля.
     * @param data: Новые данные профиля
     * @param completion: Блок выполнения с новыми данными профиля и ошибкой.
     */
    fun accountInteractorSave(data: AccountViewData, completion: (AccountViewData?, AccountError?)->Unit)

    /**
     * Уменьшение изображения: если в нём больше 1440 x 1440 пикселей,
     * большая сторона приводится к 540 пикселям.
     * @param file: Файл с изображением для создания аватара.
     * @return: Результат изменения размера.
     */
    fun accountInteractorCreateAvatar(file: File): Bitmap
    //endregion
}

package com.altevan.android.notes.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Property;

@Entity(
        indexes = {
                @Index(value = "id ASC", unique = true)
        }
)
public class ChecklistContractEntity
{
    @Id
    private Long id;
    @Property(nameInDb = "idToMany")
    private Long idToMany;
    @Property(nameInDb = "idDate")
    private Long idDate;

    @Generated(hash = 205793993)
    public ChecklistContractEntity(Long id, Long idToMany, Long idDate) {
        this.id = id;
        this.idToMany = idToMany;
        this.idDate = idDate;
    }

    @Generated(hash = 1666672213)
    public ChecklistContractEntity() {
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getIdToMany()
    {
        return idToMany;
    }

    public void setIdToMany(Long idToMany)
    {
        this.idToMany = idToMany;
    }

    public Long getIdDate()
    {
        return idDate;
    }

    public void setIdDate(Long idDate)
    {
        this.idDate = idDate;
    }
}

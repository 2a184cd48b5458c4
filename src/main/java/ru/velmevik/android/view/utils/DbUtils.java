/*
 * Stores defects, their addresses, their picture links, and report forms through the ORM's
 * EntityManager, linking every related row by the DEFECT_ID column. Saving inserts all rows for an
 * unknown defect id. For a known id it updates the defect and address columns and replaces the
 * picture links. Loading attaches the address and only the small pictures to each defect, while
 * large pictures are fetched one at a time by index. Deleting removes addresses and pictures by
 * the same key as the defect.
 */
package ru.velmevik.android.view.utils;

import android.content.Context;

import com.umojo.orm.EntityManager;
import com.umojo.orm.EntityManagerFactory;
import com.umojo.orm.core.query.Query;

import java.util.List;

import ru.velmevik.android.api.RJAddress;
import ru.velmevik.android.api.RJDefect;
import ru.velmevik.android.api.RJDefectStatus;
import ru.velmevik.android.api.RJPictureLink;
import ru.velmevik.android.view.common.ReportForm;

public class DbUtils {
    private static EntityManager getEm(Context ctx) {
        return EntityManagerFactory.getEntityManager(ctx);
    }

    public static ReportForm getReportFormById(Context ctx, String id) {
        // Report forms are keyed by the defect they belong to, through the DEFECT_ID column.
        return getEm(ctx).createQuery(ReportForm.class).where("DEFECT_ID").isEqualTo(id).loadSingle();
    }

    public static void saveReportForm(Context ctx, ReportForm rf) {
        EntityManager em = getEm(ctx);
        // A null id marks a form that has not been stored yet, so it is created before being
        // saved. A form that already has an id is only saved.
        if (rf.getId() == null) {
            em.create(rf);
            em.save(rf);
        } else {
            em.save(rf);
        }
    }

    public static void saveOrUpdateDefectList(Context ctx, List<RJDefect> defectList) {
        // Each defect goes through saveOrUpdateDefect on its own, so one list can mix new and
        // already stored defects.
        for (RJDefect defect : defectList) {
            saveOrUpdateDefect(ctx, defect);
        }
    }

    public static RJDefect getDefectById(Context ctx, String id) {
        EntityManager em = getEm(ctx);
        RJDefect d = em.createQuery(RJDefect.class).where("DEFECT_ID").isEqualTo(id).loadSingle();
        // A missing defect comes back as null with nothing attached; a found one gets its address
        // and small pictures.
        if (d != null) {
            setPicturesForDefect(em, d);
            setAddressForDefect(em, d);
        }
        return d;
    }

    public static void saveOrUpdateDefect(Context ctx, RJDefect defect) {
        EntityManager em = getEm(ctx);
        // Existence is decided by counting rows with this defect id. A new defect inserts the
        // defect, its address and all three picture lists. A known defect overwrites the listed
        // columns in place, and the update branch dereferences getAddress(), so the address must
        // be set.
        if (!hasDefect(em, defect)) {
            em.create(defect);
            em.save(defect);
            em.create(defect.getAddress());
            em.save(defect.getAddress());
            savePictures(em, defect);
        } else {
            em.createQuery(RJDefect.class).where("DEFECT_ID").isEqualTo(defect.getDefectId()).update(
                    "LATITUDE", defect.getLatitude(),
                    "LONGITUDE", defect.getLongitude(),
                    "STATUS", defect.getStatus(),
                    "STATUS_DESCR", defect.getStatusDescription(),
                    "DEFECT_TYPE", defect.getDefectType(),
                    "DEFECT_TYPE_DESCR", defect.getDefectTypeDescription(),
                    "DATE_CREATED", defect.getDateCreated(),
                    "DATE_SENT", defect.getDateSent(),
                    "DATE_STATUS", defect.getDateStatus(),
                    "COMMENT_FRESH", defect.getCommentFresh(),
                    "COMMENT_FIXED", defect.getCommentFixed(),
                    "COMMENT_GIBDD", defect.getCommentGibddRe());
            // The address row is only updated here, never created, so a stored defect that has no
            // address row still has none afterwards.
            em.createQuery(RJAddress.class).where("DEFECT_ID").isEqualTo(defect.getDefectId()).update(
                    "ADDRESS", defect.getAddress().getAddress(),
                    "CITY", defect.getAddress().getCity(),
                    "SUBJECT", defect.getAddress().getSubject()
            );
            // Deleting before reinserting keeps the stored pictures equal to the defect's current
            // lists instead of adding duplicates.
            em.createQuery(RJPictureLink.class).where("DEFECT_ID").isEqualTo(defect.getDefectId()).delete();
            savePictures(em, defect);
        }
    }

    private static boolean hasDefect(EntityManager em, RJDefect defect) {
        return em.createQuery(RJDefect.class).where("DEFECT_ID").isEqualTo(defect.getDefectId()).loadCount() > 0;
    }

    private static void savePictures(EntityManager em, RJDefect defect) {
        savePictures(em, defect.getPicturesSmall());
        savePictures(em, defect.getPicturesMedium());
        savePictures(em, defect.getPicturesOriginal());
    }

    private static void savePictures(EntityManager em, List<RJPictureLink> pictures) {
        // A null list is skipped, so a defect may carry any subset of the three picture sizes.
        if (pictures == null) {
            return;
        }
        for (RJPictureLink link : pictures) {
            em.create(link);
            em.save(link);
        }
    }

    public static List<RJDefect> getAllDefects(Context context) {
        EntityManager em = getEm(context);
        List<RJDefect> defectList = em.createQuery(RJDefect.class).load();
        setAdressAndPictures(em, defectList);
        return defectList;
    }

    /**
     * Builds STATUS = a OR STATUS = b and so on, newest first, capped at limit. For FRESH, FIXED
     * the loop adds isEqualTo(FRESH), or("STATUS"), isEqualTo(FIXED); no or follows the last
     * status.
     */
    public static List<RJDefect> getDefectsByStatus(Context context, int limit, RJDefectStatus... statuses) {
        EntityManager em = getEm(context);
        Query<RJDefect> query = em.createQuery(RJDefect.class).where("STATUS");
        int position = 0;
        for (RJDefectStatus status : statuses) {
            query.isEqualTo(status);
            if (position < statuses.length - 1) {
                query.or("STATUS");
            }
            position++;
        }
        List<RJDefect> defectList = query.orderBy("DATE_CREATED", "DESC").limit(limit).load();
        setAdressAndPictures(em, defectList);
        return defectList;
    }

    public static void deleteDefectsByState(Context ctx, RJDefectStatus status) {
        EntityManager em = getEm(ctx);
        Query<RJDefect> deleteQuery = em.createQuery(RJDefect.class).where("STATUS")
                .isEqualTo(status).orderBy("DATE_CREATED", "DESC");
        List<RJDefect> defectList = deleteQuery.load();
        // Addresses and pictures go first, because once the defect rows are deleted their ids can
        // no longer be found by status.
        for (RJDefect defect : defectList) {
            deleteAddressByDefectId(em, defect.getDefectId());
            deletePicturesByDefectId(em, defect.getDefectId());
        }
        deleteQuery.delete();
    }

    public static void deleteDefectByDefectId(Context ctx, String defectId) {
        EntityManager em = getEm(ctx);
        // Address and pictures are removed using the id passed in, so deleting the defect row
        // first does not affect them.
        em.createQuery(RJDefect.class).where("DEFECT_ID").isEqualTo(defectId).delete();
        deleteAddressByDefectId(em, defectId);
        deletePicturesByDefectId(em, defectId);
    }

    private static void setAdressAndPictures(EntityManager em, List<RJDefect> defectList) {
        for (RJDefect defect : defectList) {
            setPicturesForDefect(em, defect);
            setAddressForDefect(em, defect);
        }
    }

    /**
     * position indexes the large picture rows of the defect in load order.
     */
    public static RJPictureLink getOriginalPicture(Context ctx, String defectId, int position) {
        // An index past the end, or a negative one, throws IndexOutOfBoundsException and yields
        // null.
        RJPictureLink result = null;
        try {
            result = getPictureListByDefectId(getEm(ctx), defectId, RJPictureLink.TYPE_LARGE).get(position);
        } catch (IndexOutOfBoundsException e) {
            // do nothing;
        }
        return result;
    }

    private static void setAddressForDefect(EntityManager em, RJDefect defect) {
        // Overwrites any address already set on the object with the stored row for its id.
        defect.setAddress(em.createQuery(RJAddress.class).where("DEFECT_ID").isEqualTo(defect.getDefectId()).loadSingle());
    }

    private static void deletePicturesByDefectId(EntityManager em, String defectId) {
        em.createQuery(RJPictureLink.class).where("DEFECT_ID").isEqualTo(defectId).delete();
    }

    private static void deleteAddressByDefectId(EntityManager em, String defectId) {
        em.createQuery(RJAddress.class).where("DEFECT_ID").isEqualTo(defectId).delete();
    }

    private static void setPicturesForDefect(EntityManager em, RJDefect defect) {
        // Only small pictures are loaded, into the small list. The medium and original lists are
        // not filled here; getOriginalPicture reads the large ones on demand.
        defect.setPicturesSmall(getPictureListByDefectId(em, defect.getDefectId(), RJPictureLink.TYPE_SMALL));
    }

    private static List<RJPictureLink> getPictureListByDefectId(EntityManager em, String defectId, int picType) {
        // Filters on both DEFECT_ID and PICTURE_TYPE, so one call returns one size, for example
        // TYPE_SMALL or TYPE_LARGE.
        return em.createQuery(RJPictureLink.class).where("DEFECT_ID").isEqualTo(defectId).and("PICTURE_TYPE").isEqualTo(picType).load();
    }
}

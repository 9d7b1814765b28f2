#!/usr/bin/env python3
# Stand-in for the store's HTTP API used by the app (the index.php?route=... calls of
# ondemand.store.Api.ApiInterface and the @Url lists built from Constant), for runs and tests here,
# where the real server cannot be had. Python 3 standard library only. State lives in memory,
# seeded from seed.json at start; every reply is computed from the request and that state.
# Usage: python3 stubs/store_api.py PORT   (listens on 127.0.0.1:PORT until killed)

import base64
import json
import mimetypes
import os
import re
import secrets
import sys
import threading
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as seed:
    DB = json.load(seed)
DEFAULT_LANG = next(l["language_id"] for l in DB["languages"] if l["default"])
LOCK = threading.Lock()
TOKENS = set()
UPLOADS = {}  # filepath -> bytes, served back at /image/<filepath>


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


# ---------------------------------------------------------------- helpers

def to_int(value, default=0):
    try:
        return int(str(value).strip())
    except (TypeError, ValueError):
        return default


def money(value):
    return "%.2f" % value


def lang_id(value):
    lid = to_int(value)
    return lid if any(l["language_id"] == lid for l in DB["languages"]) else DEFAULT_LANG


def text(per_lang, lid):
    """per_lang maps a language id (as text) to a value; falls back to the default language."""
    return per_lang.get(str(lid)) or per_lang.get(str(DEFAULT_LANG))


def thumb(req, path):
    return "http://%s/image/%s" % (req["host"], path) if path else ""


def page(rows, q):
    p, n = max(to_int(q.get("page"), 1), 1), max(to_int(q.get("limit"), 10), 1)
    return rows[(p - 1) * n:p * n]


def sort(rows, q, keys, default):
    key = keys.get(q.get("sort"), keys[default])
    return sorted(rows, key=key, reverse=str(q.get("order", "")).upper() == "DESC")


def find(table, key, value, what):
    for row in DB[table]:
        if row[key] == value:
            return row
    raise ApiError(404, what + " not found")


def next_id(table, key):
    return max([row[key] for row in DB[table]], default=0) + 1


def ids(value):
    """The app sends id lists as {"0": id, "1": id}; a JSON array is taken too."""
    return [value[k] for k in sorted(value, key=to_int)] if isinstance(value, dict) else list(value or [])


def parse_date(value):  # the app sends yyyy-M-d without zero padding
    try:
        y, m, d = (int(part) for part in str(value).split("-"))
        return date(y, m, d)
    except (TypeError, ValueError):
        return None


def day(value):
    return date.fromisoformat(value[:10])


# ---------------------------------------------------------------- store account

def login(req):
    body, store = req["body"], DB["store"]
    if str(body.get("email", "")).strip().lower() != store["email"].lower() or body.get("password") != store["password"]:
        raise ApiError(401, "Warning: No match for E-Mail Address and/or Password.")
    token = secrets.token_hex(16)
    TOKENS.add(token)
    return {"success": "You have logged in.", "token": token,
            "store_info": {"name": store["name"], "email": store["email"], "telephone": store["telephone"]}}


def account_info(req):
    s = DB["store"]
    return {"non_available_date": s["non_available_date"], "store_info": {
        "store_id": s["store_id"], "name": s["name"], "name_arabic": s["name_arabic"], "owner": s["owner"],
        "email": s["email"], "telephone": s["telephone"], "status": s["status"], "preparing_time": s["preparing_time"],
        "latitude": s["latitude"], "longitude": s["longitude"], "image": s["image"], "logo": s["logo"],
        "image_thumb": thumb(req, s["image"]), "logo_thumb": thumb(req, s["logo"]),
        "pickup": s["pickup"], "delivery": s["delivery"]}}


def account_edit(req):
    body, store = req["body"], DB["store"]
    fields = {k: str(body[k]).strip() for k in
              ("name", "name_arabic", "owner", "email", "telephone", "preparing_time", "image", "logo") if k in body}
    if fields.get("name") == "" or fields.get("email") == "" or "@" not in fields.get("email", "@"):
        raise ApiError(400, "Store name and a valid e-mail are required.")
    store.update(fields)
    return {"success": "Your account has been updated.",
            "store_info": {"name": store["name"], "email": store["email"], "telephone": store["telephone"]}}


def account_password(req):
    password, confirm = str(req["body"].get("password", "")), str(req["body"].get("confirm", ""))
    if not password:
        raise ApiError(400, "Password is required.")
    if password != confirm:
        raise ApiError(400, "Password confirmation does not match password.")
    DB["store"]["password"] = password
    return {"success": "Your password has been updated."}


def dashboard(req):
    orders, s = DB["orders"], DB["store"]
    completed = [o for o in orders if o["order_status_id"] == DB["complete_status_id"]]
    return {"store_info": {"host_name": s["name"], "image": thumb(req, s["image"])},
            "total_sales": money(sum(o["total"] for o in orders)),
            "total_completed_sales": money(sum(o["total"] for o in completed)),
            "total_orders": str(len(orders)), "total_products": str(len(DB["products"]))}


def languages(req):
    q = req["q"]
    asked = [l for l in DB["languages"]
             if str(l["language_id"]) == q.get("language_id") or l["code"] == q.get("language_code")]
    chosen = asked[0]["language_id"] if asked else DEFAULT_LANG
    return {"languages": [{"language_id": str(l["language_id"]), "name": l["name"], "code": l["code"],
                           "default": l["language_id"] == chosen} for l in DB["languages"]]}


def upload(req):
    body = req["body"]
    try:
        data = base64.b64decode(str(body.get("file", "")))
    except ValueError:
        data = b""
    if not data:
        raise ApiError(400, "Warning: File could not be uploaded.")
    name = re.sub(r"[^A-Za-z0-9._-]", "_", os.path.basename(str(body.get("filename") or "upload.png")))
    path = "catalog/upload/%d_%s" % (len(UPLOADS) + 1, name)  # unique, so same-named uploads keep apart
    UPLOADS[path] = data
    return {"success": "Your file was successfully uploaded!", "filepath": path}


# ---------------------------------------------------------------- categories

def category_path(cid, lid):
    names, seen = [], set()
    while cid and cid not in seen:
        seen.add(cid)
        cat = next((c for c in DB["categories"] if c["category_id"] == cid), None)
        if cat is None:
            break
        names.insert(0, text(cat["descriptions"], lid)["name"])
        cid = cat["parent_id"]
    return " > ".join(names)


def category_list(req):
    q = req["q"]
    lid = lang_id(q.get("language_id"))
    rows = [{"category_id": c["category_id"], "name": category_path(c["category_id"], lid), "sort_order": c["sort_order"]}
            for c in DB["categories"]]
    rows = sort(rows, q, {"name": lambda r: r["name"].lower(), "sort_order": lambda r: r["sort_order"]}, "name")
    return {"categories": page(rows, q), "total": len(rows)}


def category_fields(body, cid):
    """Checks the body and returns (shared fields, per-language texts) for add and edit."""
    name = str(body.get("name", "")).strip()
    if not name:
        raise ApiError(400, "Category Name must be between 1 and 255 characters!")
    parent = to_int(body.get("parent_id"))
    if parent:
        if not any(c["category_id"] == parent for c in DB["categories"]):
            raise ApiError(400, "Parent category not found.")
        if cid and (parent == cid or cid in ancestors(parent)):
            raise ApiError(400, "The parent category you have chosen is a child of the current one!")
    shared = {"parent_id": parent, "image": str(body.get("image") or ""), "sort_order": to_int(body.get("sort_order")),
              "status": to_int(body.get("status")), "keyword": str(body.get("keyword", ""))}
    texts = {"name": name, **{k: str(body.get(k, "")) for k in ("description", "meta_title", "meta_description", "meta_keyword")}}
    return shared, texts


def ancestors(cid):
    found = []
    while cid and cid not in found:
        found.append(cid)
        cid = next((c["parent_id"] for c in DB["categories"] if c["category_id"] == cid), 0)
    return found


def category_add(req):
    cid = next_id("categories", "category_id")
    shared, texts = category_fields(req["body"], 0)
    DB["categories"].append({"category_id": cid, **shared,
                             "descriptions": {str(l["language_id"]): dict(texts) for l in DB["languages"]}})
    return {"success": "Category added.", "category_id": cid}


def category_edit(req):
    body = req["body"]
    cat = find("categories", "category_id", to_int(body.get("category_id")), "Category")
    shared, texts = category_fields(body, cat["category_id"])
    cat.update(shared)
    cat["descriptions"][str(lang_id(body.get("language_id")))] = texts
    return {"success": "Category updated."}


def category_delete(req):
    cat = find("categories", "category_id", to_int(req["body"].get("category_id")), "Category")
    DB["categories"].remove(cat)
    for c in DB["categories"]:
        if c["parent_id"] == cat["category_id"]:
            c["parent_id"] = 0
    for p in DB["products"]:
        p["categories"] = [c for c in p["categories"] if c != cat["category_id"]]
    return {"success": "Category deleted."}


def category_info(req):
    q = req["q"]
    lid = lang_id(q.get("language_id"))
    cat = find("categories", "category_id", to_int(q.get("category_id")), "Category")
    d = text(cat["descriptions"], lid)
    return {"category_info": {
        "category_id": cat["category_id"], "image": cat["image"], "image_thumb": thumb(req, cat["image"]),
        "parent_id": cat["parent_id"], "sort_order": cat["sort_order"], "status": cat["status"], "name": d["name"],
        "description": d["description"], "meta_title": d["meta_title"], "meta_description": d["meta_description"],
        "meta_keyword": d["meta_keyword"], "path": category_path(cat["parent_id"], lid) or None, "keyword": cat["keyword"]}}


# ---------------------------------------------------------------- options and products

def option_value(ovid):
    for opt in DB["options"]:
        for value in opt["values"]:
            if value["option_value_id"] == ovid:
                return value
    return None


def product_row(req, p, lid):
    options = []
    for pov in p["option_values"]:
        value = option_value(pov["option_value_id"])
        if value:
            options.append({"option_value_id": pov["option_value_id"], "product_option_value_id": pov["product_option_value_id"],
                            "name": text(value["names"], lid), "image": thumb(req, value["image"]),
                            "quantity": pov["quantity"], "price": pov["price"], "offer_price": pov["offer_price"]})
    return {"product_id": p["product_id"], "name": text(p["descriptions"], lid)["name"], "featured_status": p["featured_status"],
            "image": thumb(req, p["image"]), "status": p["status"], "option_values": options}


def product_list(req):
    q = req["q"]
    lid = lang_id(q.get("language_id"))
    name, status = q.get("filter_name", "").strip().lower(), q.get("filter_status", "")
    rows = [p for p in DB["products"]
            if name in text(p["descriptions"], lid)["name"].lower() and status in ("", p["status"])]
    rows = sort(rows, q, {"pd.name": lambda p: text(p["descriptions"], lid)["name"].lower(),
                          "p.sort_order": lambda p: p["sort_order"]}, "pd.name")
    return {"products": [product_row(req, p, lid) for p in page(rows, q)], "total": len(rows)}


def product_fields(body, pid):
    """Checks the body and returns (shared fields, per-language texts) for add and edit."""
    name = str(body.get("name", "")).strip()
    if not name:
        raise ApiError(400, "Product Name must be greater than 1 and less than 255 characters!")
    known_products = {p["product_id"] for p in DB["products"]}
    known_categories = {c["category_id"] for c in DB["categories"]}
    related = [to_int(i) for i in ids(body.get("product_related"))]
    categories = [to_int(i) for i in ids(body.get("product_category"))]
    shared = {"status": str(to_int(body.get("status"))), "sort_order": to_int(body.get("sort_order")),
              "images": [{"image": str(i.get("image") or ""), "sort_order": str(i.get("sort_order") or "0")}
                         for i in ids(body.get("product_image")) if isinstance(i, dict)],
              "related": list(dict.fromkeys(i for i in related if i in known_products and i != pid)),
              "categories": list(dict.fromkeys(i for i in categories if i in known_categories))}
    if body.get("image"):
        shared["image"] = str(body["image"])
    texts = {"name": name, "description": str(body.get("description", "")), "delivery_note": str(body.get("delivery_note", ""))}
    return shared, texts


def product_add(req):
    pid = next_id("products", "product_id")
    shared, texts = product_fields(req["body"], pid)
    DB["products"].append({"product_id": pid, "image": "", "featured_status": 0, "option_values": [], **shared,
                           "descriptions": {str(l["language_id"]): dict(texts) for l in DB["languages"]}})
    return {"success": "Product added.", "product_id": pid}


def product_edit(req):
    body = req["body"]
    product = find("products", "product_id", to_int(body.get("product_id")), "Product")
    shared, texts = product_fields(body, product["product_id"])
    product.update(shared)
    product["descriptions"][str(lang_id(body.get("language_id")))] = texts
    return {"success": "Product updated."}


def product_delete(req):
    product = find("products", "product_id", to_int(req["body"].get("product_id")), "Product")
    DB["products"].remove(product)
    for p in DB["products"]:
        p["related"] = [i for i in p["related"] if i != product["product_id"]]
    return {"success": "Product deleted."}


def product_featured(req):
    body = req["body"]
    product = find("products", "product_id", to_int(body.get("product_id")), "Product")
    product["featured_status"] = 1 if to_int(body.get("status")) else 0
    return {"success": "Featured status updated."}


def product_info(req):
    q = req["q"]
    lid = lang_id(q.get("language_id"))
    p = find("products", "product_id", to_int(q.get("product_id")), "Product")
    d = text(p["descriptions"], lid)
    products = {x["product_id"]: x for x in DB["products"]}
    return {"product_info": {
        "product_id": p["product_id"], "name": d["name"], "description": d["description"], "delivery_note": d["delivery_note"],
        "featured_status": p["featured_status"], "image": p["image"], "image_thumb": thumb(req, p["image"]),
        "status": p["status"], "sort_order": p["sort_order"],
        "product_images": [{"image": i["image"], "image_thumb": thumb(req, i["image"]), "sort_order": i["sort_order"]}
                           for i in p["images"]],
        "product_relateds": [{"product_id": i, "name": text(products[i]["descriptions"], lid)["name"]}
                             for i in p["related"] if i in products],
        "product_categories": [{"category_id": c, "name": category_path(c, lid)} for c in p["categories"]]}}


def option_list(req):
    q = req["q"]
    lid = lang_id(q.get("language_id"))
    name = q.get("filter_name", "").strip().lower()
    rows = [{"option_id": o["option_id"], "name": text(o["names"], lid), "sort_order": o["sort_order"],
             "option_value": len(o["values"])} for o in DB["options"]]
    rows = sort([r for r in rows if name in r["name"].lower()], q,
                {"od.name": lambda r: r["name"].lower(), "o.sort_order": lambda r: r["sort_order"]}, "od.name")
    return {"options": page(rows, q), "total": len(rows)}


def coupon_list(req):
    rows = sorted(DB["coupons"], key=lambda c: c["name"].lower())
    return {"coupons": [{"coupon_id": str(c["coupon_id"]), "name": c["name"], "code": c["code"], "discount": c["discount"],
                         "status": c["status"]} for c in page(rows, req["q"])],
            "total_coupons": len(rows)}


# ---------------------------------------------------------------- orders and reports

def status_name(sid, lid):
    return next((text(s["names"], lid) for s in DB["order_statuses"] if s["order_status_id"] == sid), "")


def order_statuses(req):
    lid = lang_id(req["q"].get("language_id"))
    return {"order_statuses": [{"order_status_id": str(s["order_status_id"]), "name": text(s["names"], lid)}
                               for s in DB["order_statuses"]]}


def filtered_orders(q):
    """Orders newest first, filtered by filter_date_start/end (on date added) and filter_order_status_id."""
    start, end = parse_date(q.get("filter_date_start")), parse_date(q.get("filter_date_end"))
    sid = to_int(q.get("filter_order_status_id"))
    rows = [o for o in DB["orders"] if (not start or day(o["date_added"]) >= start)
            and (not end or day(o["date_added"]) <= end) and (sid <= 0 or o["order_status_id"] == sid)]
    return sorted(rows, key=lambda o: o["order_id"], reverse=True)


def items(order):
    return sum(line["quantity"] for line in order["products"])


def total_line(order, code):
    return sum(t["value"] for t in order["totals"] if t["code"] == code)


def order_list(req):
    q = req["q"]
    lid = lang_id(q.get("language_id"))
    rows = filtered_orders(q)
    return {"orders": [{"order_id": str(o["order_id"]), "customer": o["firstname"] + " " + o["lastname"],
                        "telephone": o["telephone"], "status": status_name(o["order_status_id"], lid),
                        "date_delivery": o["date_delivery"], "total": money(o["total"]), "delivery_type": o["delivery_type"]}
                       for o in page(rows, q)],
            "total": len(rows)}


def report_orders(req):
    q = req["q"]
    lid = lang_id(q.get("language_id"))
    rows = filtered_orders(q)
    today = date.today()
    periods = {"today": lambda d: d == today,
               "weekly": lambda d: today - timedelta(days=today.weekday()) <= d <= today,
               "monthly": lambda d: (d.year, d.month) == (today.year, today.month) and d <= today}
    reply = {"total": len(rows), "total_order_amount": money(sum(o["total"] for o in rows)),
             "total_order_products": sum(items(o) for o in rows),
             "orders": [{"order_id": str(o["order_id"]), "customer": o["firstname"] + " " + o["lastname"],
                         "status": status_name(o["order_status_id"], lid), "products": str(items(o)), "total": money(o["total"]),
                         "date_added": o["date_added"], "date_modified": o["date_modified"], "date_delivery": o["date_delivery"],
                         "shipping_code": o["shipping_code"], "payment_method": o["payment_method"],
                         "delivery_type": o["delivery_type"], "order_type": o["order_type"], "restaurant": DB["store"]["name"]}
                        for o in page(rows, q)]}
    for name, within in periods.items():
        chosen = [o for o in DB["orders"] if within(day(o["date_added"]))]
        reply[name + "_total"], reply[name + "_sale"] = money(sum(o["total"] for o in chosen)), str(len(chosen))
    return reply


def period(d, group):
    if group == "day":
        return d, d
    if group == "month":
        return d.replace(day=1), (d.replace(day=28) + timedelta(days=4)).replace(day=1) - timedelta(days=1)
    if group == "year":
        return date(d.year, 1, 1), date(d.year, 12, 31)
    monday = d - timedelta(days=d.weekday())
    return monday, monday + timedelta(days=6)


def report_shipping(req):
    q = req["q"]
    group = str(q.get("filter_group", "week")).strip().lower()
    groups = {}
    for o in filtered_orders(q):
        key = (period(day(o["date_added"]), group)[0], o["shipping_method"])
        groups.setdefault(key, []).append(o)
    rows = [{"date_start": min(o["date_added"] for o in g), "date_end": max(o["date_added"] for o in g),
             "title": key[1], "orders": str(len(g)), "total": money(sum(total_line(o, "shipping") for o in g))}
            for key, g in sorted(groups.items(), key=lambda kv: (-kv[0][0].toordinal(), kv[0][1]))]
    return {"orders": page(rows, q), "total": len(rows)}


def report_commission(req):
    q = req["q"]
    rows = filtered_orders(q)
    return {"commission_total": money(sum(o["commission"] for o in rows)), "total": len(rows),
            "orders": [{"order_id": str(o["order_id"]), "restaurant": DB["store"]["name"], "commission": money(o["commission"]),
                        "balance": money(o["total"] - o["commission"]), "total": money(o["total"])} for o in page(rows, q)]}


def report_coupons(req):
    q = req["q"]
    names = {c["code"]: c["name"] for c in DB["coupons"]}
    groups = {}
    for o in filtered_orders(q):
        if o["coupon"]:
            groups.setdefault(o["coupon"], []).append(o)
    rows = sorted(({"name": names.get(code, code), "code": code, "orders": str(len(g)),
                    "total": money(-sum(total_line(o, "coupon") for o in g))} for code, g in groups.items()),
                  key=lambda r: float(r["total"]), reverse=True)
    return {"coupons": page(rows, q), "total": len(rows)}


def report_products(req):
    q = req["q"]
    groups = {}
    for o in filtered_orders(q):
        for line in o["products"]:
            row = groups.setdefault(line["product_id"], {"name": line["name"], "quantity": 0, "total": 0.0})
            row["quantity"] += line["quantity"]
            row["total"] += line["total"]
    rows = sorted(groups.values(), key=lambda r: r["total"], reverse=True)
    return {"products": [{"name": r["name"], "quantity": str(r["quantity"]), "total": money(r["total"])} for r in page(rows, q)],
            "total": len(rows)}


# ---------------------------------------------------------------- chat

def chat_panels(req):
    names = {c["customer_id"]: c["name"] for c in DB["customers"]}
    last = {}
    for m in DB["messages"]:
        last[m["customer_id"]] = m
    return {"panel": [{"sender": str(cid), "receiver": cid, "message_id": m["message_id"], "message": m["message"],
                       "sender_name": names.get(cid, ""), "sent_date": m["sent_date"]}
                      for cid, m in sorted(last.items(), key=lambda kv: kv[1]["message_id"], reverse=True)]}


def chat_thread(req):
    customer = find("customers", "customer_id", to_int(req["q"].get("sender")), "Customer")
    return {"chats": [{"message_id": m["message_id"], "message": m["message"], "type": m["type"], "sent_date": m["sent_date"],
                       "sender_name": DB["store"]["name"] if m["type"] == 1 else customer["name"]}
                      for m in DB["messages"] if m["customer_id"] == customer["customer_id"]]}


def chat_send(req):
    body = req["body"]
    customer = find("customers", "customer_id", to_int(body.get("store_id")), "Customer")
    message = str(body.get("message", "")).strip()
    if not message:
        raise ApiError(400, "Please enter a message.")
    mid = next_id("messages", "message_id")
    DB["messages"].append({"message_id": mid, "customer_id": customer["customer_id"], "type": to_int(body.get("type"), 1),
                           "message": message, "sent_date": datetime.now().strftime("%Y-%m-%d %H:%M:%S")})
    return {"success": "Message sent.", "message_id": mid}


# ---------------------------------------------------------------- dispatch

ROUTES = {  # route: (method, needs Store-Authorization, handler)
    "appstore/store/login": ("POST", False, login),
    "appstore/local/language": ("GET", False, languages),
    "appstore/upload/upload": ("POST", False, upload),
    "appstore/account/info": ("GET", True, account_info),
    "appstore/account/edit": ("POST", True, account_edit),
    "appstore/account/password": ("POST", True, account_password),
    "appstore/dashboard/dashboard": ("GET", True, dashboard),
    "appstore/category/categories": ("GET", True, category_list),
    "appstore/category/add": ("POST", True, category_add),
    "appstore/category/info": ("GET", True, category_info),
    "appstore/category/edit": ("POST", True, category_edit),
    "appstore/category/delete": ("POST", True, category_delete),
    "appstore/product/products": ("GET", True, product_list),
    "appstore/product/add": ("POST", True, product_add),
    "appstore/product/info": ("GET", True, product_info),
    "appstore/product/edit": ("POST", True, product_edit),
    "appstore/product/delete": ("POST", True, product_delete),
    "appstore/product/featured_status": ("POST", True, product_featured),
    "appstore/option/options": ("GET", True, option_list),
    "appstore/coupon/coupons": ("GET", True, coupon_list),
    "appstore/order/orders": ("GET", True, order_list),
    "appstore/order/order_statuses": ("GET", True, order_statuses),
    "appstore/report/orders": ("GET", True, report_orders),
    "appstore/report/shipping": ("GET", True, report_shipping),
    "appstore/report/commission": ("GET", True, report_commission),
    "appstore/report/coupons": ("GET", True, report_coupons),
    "appstore/report/products": ("GET", True, report_products),
    "app/chat/chatPanellist": ("POST", True, chat_panels),
    "app/chat/chatlist": ("GET", True, chat_thread),
    "app/chat/send": ("POST", True, chat_send),
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        path, _, query = self.path.partition("?")
        path = re.sub(r"/+", "/", path)  # the reports ask for //index.php, as a web server would collapse it
        q = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            if path.startswith("/image/") and method == "GET" and path[7:] in UPLOADS:
                return self.send(200, UPLOADS[path[7:]], mimetypes.guess_type(path)[0] or "application/octet-stream")
            if path != "/index.php":
                raise ApiError(404, "Not found")
            status, reply = 200, self.api(method, q, raw)
        except ApiError as e:
            status, reply = e.status, {"error": {"message": e.message}}
        self.send(status, json.dumps(reply, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def api(self, method, q, raw):
        route = q.get("route", "").strip()  # the upload route is declared with a trailing space
        if route not in ROUTES:
            raise ApiError(404, "Unknown route: " + route)
        wanted, needs_token, handler = ROUTES[route]
        if method != wanted:
            raise ApiError(405, "Use %s for %s" % (wanted, route))
        if needs_token and self.headers.get("Store-Authorization") not in TOKENS:
            raise ApiError(401, "Please log in.")
        if "x-www-form-urlencoded" in self.headers.get("Content-Type", ""):
            body = {k: v[-1] for k, v in parse_qs(raw.decode("utf-8"), keep_blank_values=True).items()}
        else:
            try:
                body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
            except ValueError:
                raise ApiError(400, "The request body is not valid JSON.")
            if not isinstance(body, dict):
                raise ApiError(400, "The request body must be a JSON object.")
        with LOCK:
            return handler({"q": q, "body": body, "host": self.headers.get("Host", "127.0.0.1")})

    def send(self, status, data, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    if len(sys.argv) != 2:
        sys.exit("usage: python3 store_api.py PORT")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("store API stand-in listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    server.serve_forever()
